/*
 * Resolves a reference by trying each URL from a candidate list in order and then the uri itself.
 * It either parses the first source that opens into an output sequence or returns that source's
 * open stream. Failures on list entries are swallowed so the next candidate is tried, and only
 * failures on the final uri attempt propagate.
 */
package com.drabenix.xml.parser;

import com.drabenix.error.TLException;
import com.drabenix.error.TLMessageEnabled;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.ExecutionStack;
import com.drabenix.util.NullIterator;
import com.drabenix.util.xml.QName;
import com.drabenix.xml.io.OutputSequence;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

public abstract class AbstractParserContext implements ParserContext {
	
	/* (non-Javadoc)
	 * @see com.drabenix.xml.parser.ParserContext#addMessage(int, com.drabenix.error.TLMessageEnabled)
	 */
	public boolean addMessage(int verbosity, TLMessageEnabled source) {
		// Rejects verbosity levels 1 and 2 and accepts every other level.
		return (verbosity != 2) && (verbosity != 1);
	}

	public CharArrayReference getOption(QName name) {
		// No options are defined by default, so every name yields null.
		return null;
	}

	public void read(CharArrayReference uri, OutputSequence outputSequence)
			throws IOException, TLException {
		// An empty iterator makes the uri the only candidate tried.
		read(uri, NullIterator.getInstance(), outputSequence);
	}

	public void read(CharArrayReference uri, Iterator<CharArrayReference> urlList, OutputSequence outputSequence)
			throws IOException, TLException {
		assert uri != null : "DefaultParserContext::read(): uri is null.";
		assert outputSequence != null : "DefaultParserContext::read(): outputSequence is null.";
		boolean read = false;
		boolean uriLast = false;
		URL url = null;
		// Try the listed URLs in turn, then the uri itself; errors only propagate for the uri.
		while((urlList.hasNext() || !uriLast) && !read) {
			String urlName;
			if(!urlList.hasNext()) {
				// Once the list is exhausted the uri is used, and uriLast makes its failures
				// rethrow instead of falling through.
				urlName = uri.toString();
				uriLast = true;
			}
			else
				urlName = urlList.next().toString();
			try {
				url = new URL(urlName);
			} catch (MalformedURLException e) {
				url = null;
				if(uriLast)
					throw e;
			}
			InputStream in = null;
			if(url == null) {
				try {
					// A name that fails to parse is retried with a leading slash, so "a.xml"
					// becomes "/a.xml".
					url = new URL("/" + urlName);
				} catch (MalformedURLException e1) {
					if(uriLast)
						throw e1;
					// A list entry that still fails to parse is skipped.
					continue;
				}
			}
			try {
				in = url.openStream();
				XMLParser parser = new XMLParser(outputSequence, in, this);
				parser.parse();
				// Setting read ends the loop after the first successful parse.
				read = true;
			}
			catch (TLException e) {
				if(uriLast)
					throw e;
			}
			catch (IOException e) {
				if(uriLast)
					throw e;
			}
			catch (Exception e) {
				if(uriLast) {
					// Unchecked and other failures on the uri are wrapped in a TLException.
					throw new TLException(e);
				}
			}
			finally {
				// The stream is closed whether parsing succeeded or not.
				if(in != null) {
					try {
						in.close();
						in = null;
					}
					catch(IOException e) {
						// failures while closing are ignored
					}
				}
			}
		}
	}

	public InputStream read(CharArrayReference uri)
			throws IOException, TLException {
		return read(uri, NullIterator.getInstance());
	}

	public InputStream read(CharArrayReference uri, Iterator<CharArrayReference> urlList)
			throws IOException, TLException {
		assert uri != null || urlList.hasNext() : "DefaultParserContext::read(): uri is null.";
		assert urlList != null : "DefaultParserContext::read(): urlList is null.";
		boolean uriLast = false;
		URL url = null;
		InputStream in = null;
		// Try the listed URLs in turn, then the uri itself; errors only propagate for the uri.
		while(urlList.hasNext() || (!uriLast && uri != null)) {
			String urlName;
			if(!urlList.hasNext()) {
				urlName = uri.toString();
				uriLast = true;
			}
			else
				urlName = urlList.next().toString();
			try {
				url = new URL(urlName);
			} catch (MalformedURLException e) {
				url = null;
				if(uriLast)
					throw e;
			}
			if(url == null) {
				try {
					url = new URL("/" + urlName);
				} catch (MalformedURLException e1) {
					if(uriLast)
						throw e1;
					continue;
				}
			}
			try {
				in = url.openStream();
				// The first stream that opens is returned unclosed, so the caller must close it.
				break;
			}
			catch (IOException e) {
				if(uriLast)
					throw e;
			}
		}
		// This is null if every list entry failed and uri is null.
		return in;
	}

	/* (non-Javadoc)
	 * @see com.drabenix.xml.parser.ParserContext#getBaseURI()
	 */
	public CharArrayReference getBaseURI() throws TLException {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.drabenix.xml.parser.ParserContext#getExecutionStack()
	 */
	public ExecutionStack getExecutionStack() {
		return null;
	}

}
