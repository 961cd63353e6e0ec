/*
 * SAX handler that collects the text of PostalCodeNumber elements into a ZipParsedDataSet, using
 * flags set on element start and cleared on element end. startDocument swaps in a fresh data set,
 * so getParsedData returns the last parse's result. Elements match by localName, which the parser
 * fills only when namespace-aware.
 */
package com.norlera.android.lafontaine.utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Zipcodeparser extends DefaultHandler {

	boolean inResponse = false;

	boolean inPlacemark = false;

	private boolean inPostalCodeNumber = false;

	private ZipParsedDataSet parsedDataSet;

	public Zipcodeparser() {

		parsedDataSet = new ZipParsedDataSet();
	}

	public ZipParsedDataSet getParsedData() {

		return this.parsedDataSet;
	}

	@Override
	public void startDocument() throws SAXException {

		this.parsedDataSet = new ZipParsedDataSet();
	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {

		if (localName.equals("Response")) {

			this.inResponse = true;
			// zipcode is static, so each Response empties the list shared by every data set.
			ZipParsedDataSet.zipcode.clear();

		}
		else if (localName.equals("Placemark")) {
			this.inPlacemark = true;
		}

		else if (localName.equals("PostalCodeNumber")) {

			this.inPostalCodeNumber = true;
		}

	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

		if (localName.equals("Response")) {
			this.inResponse = false;
		}

		else if (localName.equals("Placemark")) {
			this.inPlacemark = false;
		}

		else if (localName.equals("PostalCodeNumber")) {
			this.inPostalCodeNumber = false;
		}
	}

	@Override
	public void characters(char ch[], int start, int length) {

		if (this.inPostalCodeNumber) {

			// SAX may split one element's text across several calls, each passing one chunk here.
			parsedDataSet.setExtractedString(new String(ch, start, length));
		}
	}

}
