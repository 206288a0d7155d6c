<?xml version="1.0" encoding="UTF-8"?>
<!-- The page that the metric processor loads for one event (MetricEvent's XML): the event type
     and each part of the event with its values. Once loaded, the page ends on #OK, the ending that
     tells the processor that the event went through. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output method="html" encoding="UTF-8"/>

    <xsl:template match="/metricevent">
        <html>
            <head>
                <title><xsl:value-of select="@type"/></title>
            </head>
            <body onload="location.hash = 'OK'">
                <h1><xsl:value-of select="@type"/></h1>
                <xsl:apply-templates select="*"/>
            </body>
        </html>
    </xsl:template>

    <!-- One part (eventdata, timectx, pubctx...): its values, from elements without children
         and from attributes. A plist-like part (deviceinfo, loginctx) names each value by its key. -->
    <xsl:template match="metricevent/*">
        <h2><xsl:value-of select="name()"/></h2>
        <ul>
            <xsl:for-each select=".//*[not(*)][not(@*)][not(self::key)] | .//@*">
                <li>
                    <xsl:choose>
                        <xsl:when test="count(. | ../@*) = count(../@*)">
                            <xsl:value-of select="concat(name(..), ' ', name())"/>
                        </xsl:when>
                        <xsl:when test="preceding-sibling::*[1][self::key]">
                            <xsl:value-of select="preceding-sibling::*[1]"/>
                        </xsl:when>
                        <xsl:otherwise>
                            <xsl:value-of select="name()"/>
                        </xsl:otherwise>
                    </xsl:choose>
                    <xsl:text>: </xsl:text>
                    <xsl:choose>
                        <xsl:when test="self::true or self::false">
                            <xsl:value-of select="name()"/>
                        </xsl:when>
                        <xsl:otherwise>
                            <xsl:value-of select="."/>
                        </xsl:otherwise>
                    </xsl:choose>
                </li>
            </xsl:for-each>
        </ul>
    </xsl:template>
</xsl:stylesheet>
