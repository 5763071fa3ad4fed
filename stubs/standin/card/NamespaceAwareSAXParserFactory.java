/*
 * Stand-in for the Wi-Fi SD card device: the namespace-aware SAX parser an Android device gives the
 * card's XML handlers (com.lz.share.*Handler read localName). The JDK's default factory is not
 * namespace-aware and leaves localName empty; name this class in the system property
 * javax.xml.parsers.SAXParserFactory (start command and tests) so SAXParserFactory.newInstance()
 * returns the JDK parser with namespace awareness on.
 */
package standin.card;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Unlike the JDK default, parsers come out namespace-aware; setValidating, setNamespaceAware and
 * similar setters never reach the delegate that builds the parsers, so they have no effect.
 */
public class NamespaceAwareSAXParserFactory extends SAXParserFactory {

    private final SAXParserFactory delegate = SAXParserFactory.newDefaultInstance();

    public NamespaceAwareSAXParserFactory() {
        delegate.setNamespaceAware(true);
        setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        return delegate.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        delegate.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return delegate.getFeature(name);
    }
}
