package com.galdaro.visor.xml.parser;

import android.sax.RootElement;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Parsers that read an XML source into a list of T.
 */
public interface IGenericParserSax2<T> {

    public abstract List<T> parse() throws IOException, SAXException,
            InvalidateXMLException;

    public List<T> parse(RootElement parser) throws IOException, SAXException;

    public void close() throws IOException;

    /**
     * Holds the input stream and the result list. Subclasses build the RootElement tree and pass
     * it to parse(RootElement).
     */
    static abstract class GenericParserSax2<T> implements IGenericParserSax2<T> {
        
        //************************************************************************
        // ATTRIBUTES
        //************************************************************************

        protected Object element;
        /**
         * element is the item being built between a listener's start and end callbacks.
         * listElement collects finished items in document order.
         */
        protected List<T> listElement;
        private InputStream uriXML;
        private FileNotFoundException openError;

        //************************************************************************
        // CONSTRUCTORS
        //************************************************************************

        public GenericParserSax2(String urlXML) {

            // If the file is missing, the error is printed and kept, and a later parse or close
            // rethrows it.
            try {

                this.listElement = new LinkedList<T>();
                this.uriXML = new FileInputStream(new File(urlXML));

            } catch (FileNotFoundException e) {

                e.printStackTrace();
                this.openError = e;
            }
        }

        public GenericParserSax2(InputStream uriXML) {

            this.listElement = new LinkedList<T>();
            this.uriXML = uriXML;
        }

        //************************************************************************
        // PUBLIC METHODS
        //************************************************************************

        public List<T> parse(RootElement parser) throws IOException,
                SAXException {

            if (this.openError != null) {
                throw this.openError;
            }

            // The stream is decoded as UTF-8.
            InputSource source = new InputSource(this.uriXML);
            source.setEncoding("UTF-8");
            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XMLReader reader = factory.newSAXParser().getXMLReader();
                reader.setContentHandler(parser.getContentHandler());
                reader.parse(source);
            } catch (ParserConfigurationException e) {
                throw new SAXException(e);
            }

            // The stream is closed only when parsing succeeds. If parsing throws, close() is
            // skipped and the caller has to call it.
            this.close();

            return listElement;
        }

        //************************************************************************
        // PARENT METHODS
        //************************************************************************

        /**
         * Se llama cuando se ha terminado de usar el parser. Cierra el fichero
         * XML
         * 
         * @throws IOException
         */
        public void close() throws IOException {

            if (this.openError != null) {
                throw this.openError;
            }
            this.uriXML.close();
        }
    }
}
