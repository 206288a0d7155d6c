<?xml version="1.0" encoding="UTF-8"?>
<!-- The banner of the sample ad server: a link that names the size the app offers. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output method="html"/>
    <xsl:template match="/adcontext">
        <html>
            <body style="margin:0">
                <a href="ad.html?width={size/@width}&amp;height={size/@height}">Advertisement <xsl:value-of select="size/@width"/>x<xsl:value-of select="size/@height"/></a>
            </body>
        </html>
    </xsl:template>
</xsl:stylesheet>
