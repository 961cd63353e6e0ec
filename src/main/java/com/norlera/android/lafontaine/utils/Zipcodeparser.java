package com.norlera.android.lafontaine.utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that collects PostalCodeNumber text. Text is captured only inside that element,
 * whatever the Response and Placemark flags are.
 */
public class Zipcodeparser extends DefaultHandler {

	boolean in_outertag = false;

	boolean in_innertag = false;

	private boolean in_mytag = false;

	private ZipParsedDataSet myParsedExampleDataSet;

	public Zipcodeparser() {

		myParsedExampleDataSet = new ZipParsedDataSet();
	}

	public ZipParsedDataSet getParsedData() {

		return this.myParsedExampleDataSet;
	}

	@Override
	public void startDocument() throws SAXException {

		// A new data set is made per document, but the static zipcode list is only cleared when a
		// Response element starts.
		this.myParsedExampleDataSet = new ZipParsedDataSet();
	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {

		if (localName.equals("Response")) {

			this.in_outertag = true;
			ZipParsedDataSet.zipcode.clear();

		}
		else if (localName.equals("Placemark")) {
			this.in_innertag = true;
		}

		else if (localName.equals("PostalCodeNumber")) {

			this.in_mytag = true;
		}

	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

		if (localName.equals("Response")) {
			this.in_outertag = false;
		}

		else if (localName.equals("Placemark")) {
			this.in_innertag = false;
		}

		else if (localName.equals("PostalCodeNumber")) {
			this.in_mytag = false;
		}
	}

	@Override
	public void characters(char ch[], int start, int length) {

		if (this.in_mytag) {

			// characters may deliver one element's text in several chunks, and each chunk goes
			// separately to setExtractedString.
			myParsedExampleDataSet.setExtractedString(new String(ch, start, length));
		}
	}

}
