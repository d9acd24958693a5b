/*
 * Base for cell readers that decide whether they can read a source and that report read progress.
 * The public isApplicable first asks the path-based hook. A result above 1 is a byte count:
 * InputRequest peeks that many bytes from the stream with mark/reset and passes them down a chain
 * of byte-based hooks, so a subclass overrides whichever level it needs. Both detect and
 * InputRequest rewind after peeking, so the real read still starts at the first byte. Static
 * helpers turn parse failures into messages, and run a reader against a reference file by writing
 * both results through the generic XML writer and comparing them line by line.
 */
package de.brariro.toolkits.pattern.element.serializer;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.ICover;
import de.brariro.toolkits.pattern.element.producer.AbstractCellProducer;
import de.brariro.toolkits.pattern.element.producer.CellProducerMessage;
import de.brariro.toolkits.pattern.element.provider.file.UriInputStream;
import de.brariro.toolkits.pattern.ide.IConsoleStream;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.scripting.IScriptContextProvider;
import de.brariro.toolkits.pattern.scripting.IScripting;
import de.brariro.toolkits.pattern.threading.Actives;
import de.brariro.toolkits.pattern.threading.Progress;
import de.brariro.toolkits.utils.serializer.ParseException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;

public abstract class AbstractCellReader extends AbstractCellProducer implements ICellSerializer.ICellReader {

	/**
	 * Source stream used by the applicability checks, by done() and by subclasses when reading.
	 * The no-argument constructor leaves it null.
	 */
	protected InputStream in;
	protected ParseException parseException;
	/**
	 * Progress state for done(). maxAvailable is the largest available() count seen so far and is
	 * taken as the total size.
	 */
	private int maxAvailable, available;

	public AbstractCellReader(ISerializerDescriptor descriptor, String name, String[][] overrides, IPropertyModel model, InputStream in) {
		super(descriptor, null, name, overrides, model);
		this.in = in;
	}

	public AbstractCellReader() {
		super();
	}

	/**
	 * Peeks up to maxLength bytes and hands the buffer, the number of bytes actually read and the
	 * stream's character set to the detector. It returns def when the stream, the length or the
	 * detector is missing. The stream must support mark/reset for the peek to be undone. Read and
	 * reset failures are swallowed, so after a read error the length stays 0.
	 */
	protected <T> T detect(InputStream in, int maxLength, boolean force, T def, InputDetect<T> detect) {
		if (in == null || maxLength <= 0 || detect == null)
			return def;
		in.mark(maxLength);
		byte content[] = new byte[maxLength];
		int length = 0;
		try {
			length = in.read(content, 0, maxLength);
		} catch (IOException e) {
		}
		try {
			in.reset();
		} catch (IOException e) {
		}

		String charSet = null;
		// The character set is known only when the stream is an IUriStream that reports a
		// non-empty one; otherwise the detector gets null.
		if (in instanceof IUriStream && !Utils.isEmpty(((IUriStream) in).getCharSet()))
			charSet = ((IUriStream) in).getCharSet();

		if (content == null || !(content.length >= maxLength || force))
			return def;

		return detect.detect(content, length, charSet);
	}
	

	/* (non-Javadoc)
	 * @see de.brariro.toolkits.pattern.element.serializer.ICellSerializer.ICellReader#isApplicable(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public int isApplicable(String absPath, String uri, String cls) {
		try {
			if (!isEnabled())
				return -1;

			// Any result other than -1, 0 or 1 collapses to -1, and so does any throwable raised
			// during the check. That includes a byte count the byte hooks handed back unchanged.
			int a = isApplicable(absPath, uri, cls, new InputRequest(this.in));
			if (a <= -1)
				return -1;
			if (a == 1)
				return 1;
			if (a == 0)
				return 0;
		} catch (Throwable e2) {
			return -1;
		}

		return -1;
	}
	
	/* (non-Javadoc)
	 * @see de.brariro.toolkits.pattern.element.serializer.ICellSerializer.ICellReader#isApplicable(java.lang.String, java.lang.String, java.lang.String, de.brariro.toolkits.pattern.element.serializer.ICellSerializer.IInputRequest)
	 */
	@Override
	public int isApplicable(String absPath, String uri, String cls, ICellSerializer.IInputRequest request) {
		int a = isApplicable(absPath, uri);
		// A result above 1 is the number of bytes the path check needs. For example, 4 peeks the
		// first four bytes (fewer if the stream is shorter) and lets the byte hooks decide.
		// bytes() returns null for a missing or empty stream, which makes bytes.length throw; the
		// three-argument overload turns that into -1.
		if (a > 1) {
			byte[] bytes = request.bytes(a);
			return isApplicable(bytes, bytes.length, request.charSet());
		}
		return a;
	}
	
	/**
	 * Checks the applicable of the given path and URI.
	 * The method may return a value bigger then {@link ICellSerializer#IS_APPLICABLE} if this method
	 * is not able to decide if the reader is matching. In this case the maximal 
	 * required bytes are returned and the content of the input stream is checked as well.
	 *  
	 * Should be overwritten, {@link ICellSerializer#NOT_APPLICABLE} is returned by default.
	 * 
	 * @param absPath
	 * @param uri
	 * @return < {@link ICellSerializer#NOT_APPLICABLE}, {@link ICellSerializer#IS_APPLICABLE}, {@link ICellSerializer#FORCE_APPLICABLE}, number of required bytes.
	 */
	protected int isApplicable(String absPath, String uri) {
		return -1;
	}
	
	/**
	 * Checks the first bytes of the stream if it is applicable.
	 * 
	 * Sub classes should overwrite the method by default. 
	 * The method is called by default only if isApplicable(String, String) returns a number of required bytes.
	 * 
	 * @param bytes
	 * @return < {@link ICellSerializer#NOT_APPLICABLE}, {@link ICellSerializer#IS_APPLICABLE}, {@link ICellSerializer#FORCE_APPLICABLE}
	 */
	protected int isApplicable(byte bytes[]) {
		return -1;
	}

	/**
	 * Checks the first bytes and the character set of the stream
	 * 
	 * @see {@link #isApplicable(byte[])}
	 * @param bytes
	 * @param charSet
	 * @return < {@link ICellSerializer#NOT_APPLICABLE}, {@link ICellSerializer#IS_APPLICABLE}, {@link ICellSerializer#FORCE_APPLICABLE}
	 */
	protected int isApplicable(byte bytes[], String charSet) {
		return isApplicable(bytes);
	}

	/**
	 * Checks the first bytes, length and character set of the stream
	 * 
	 * @see {@link #isApplicable(byte[])}
	 * @param bytes
	 * @param length
	 * @param charSet
	 * @return < {@link ICellSerializer#NOT_APPLICABLE}, {@link ICellSerializer#IS_APPLICABLE}, {@link ICellSerializer#FORCE_APPLICABLE}
	 */
	protected int isApplicable(byte bytes[], int length, String charSet) {
		// When reached through the request-based overload, bytes is already trimmed to the count
		// read, so length equals bytes.length.
		return isApplicable(bytes, charSet);
	}


	/**
	 * Reads the first two bytes as a little-endian value and compares it with the gzip magic
	 * number. badge must have at least two entries.
	 */
	public boolean isGzipStream(byte[] badge) {
		// The mask removes the sign extension of the second byte. For 0x1f, 0x8b the value is 0x1f
		// | (0xFFFF8B00 & 0xFF00) = 0x8b1f, which equals GZIPInputStream.GZIP_MAGIC.
		int zipHeader = (badge[0] & 0xFF) | (badge[1] << 8 & 0xFF00);
		return GZIPInputStream.GZIP_MAGIC == zipHeader;
	}
	
	/**
	 * Lets compressed and plain input be read the same way. The first two bytes are read and
	 * pushed back, so the returned stream, whether it decodes gzip or not, still starts at the
	 * beginning.
	 */
	protected InputStream decompressStream(InputStream in) throws IOException {
		
		PushbackInputStream data = new PushbackInputStream(in, 2);
		
		byte[] badge = new byte[2];
		int length =  data.read(badge);
		// Only the bytes actually read are pushed back, which fits the 2-byte pushback buffer.
		// With an empty stream nothing is unread.
		if(length > 0)
			data.unread(badge, 0, length);
		// Fewer than two bytes cannot form a gzip header, so that input is returned as the plain
		// wrapper.
		if(length == 2 && isGzipStream(badge))
			return new GZIPInputStream(data);
		return data;
	}

	@Override
	protected double done() {
		try {
			available = in.available();
		} catch (IOException e) {
		}
		maxAvailable = Math.max(available, maxAvailable);
		return maxAvailable > 0 ? 1d * (maxAvailable - available) / (double)maxAvailable : 0d;
	}

	/**
	 * @param exception
	 */
	public void addParseExceptionMessage(Throwable exception) {
		if(exception instanceof ParseException)
			addMessage("Parse Exception", 4, null, exception, "Position",""+((ParseException)exception).position,"Text",((ParseException)exception).snippet);
		else 
			addMessage("Parse Exception", 4, null, exception);
	}
	
	/**
	 * Static variant for callers that have no reader instance. It inserts the message as the first
	 * child of errorCell, so it comes before the cell's other content, and tags it with the reader
	 * name.
	 */
	public  static void addParseErrorMessage(String readerName, Throwable e, ICell errorCell) {
		
		if(e instanceof ParseException)
			errorCell.insertChild(new CellProducerMessage("Parse Exception", 4,e,"Reader",readerName,"Position",""+((ParseException)e).position,"Text",((ParseException)e).snippet),0);
		else 
			errorCell.insertChild(new CellProducerMessage("Parse Exception", 4,e,"Reader",readerName),0);
	}
	
	/**
	 * Adds the symbol "in" of type InputStream on top of the symbols the producer base registers,
	 * so reader scripts can refer to the input stream.
	 */
	public static void provideToScriptContext(IScriptContextProvider.IScriptContextInterface context) {
		AbstractCellProducer.provideToScriptContext(context);
		context.addSymbol("in", InputStream.class);

	}

	/**
	 * Lets a script decide applicability. Inside Actives.timeout with a limit of 5000, the script
	 * is run and, if it defines isApplicable, that function gets the path, the URI and the
	 * request. A numeric result is returned as an int. A script without the function yields 0; a
	 * non-number, an exception or a timeout yields -1; no scripting at all yields 0.
	 */
	protected int scriptedIsApplicable(String absPath, String uri, String cls, ICellSerializer.IInputRequest request) {

		IScripting scripting = assertScripting();
		if(scripting != null) {
			Object r = null;
			try {
				r = Actives.timeout(p-> {
					scripting.run(p);
					if(scripting.hasFunction("isApplicable"))
						return scripting.invoke("isApplicable",absPath,uri,request);
					else
						return 0;
				},5000);
			} catch (Throwable e) {
			}		
			return r instanceof Number ? ((Number)r).intValue() : -1;
		} else
			return 0;
	}
	/**
	 * Callback for detect. It receives the peeked buffer, the number of valid bytes in it and the
	 * stream's character set, which may be null.
	 */
	protected interface InputDetect<T>  {
		T detect(byte [] content, int length, String charSet);
	}
	
	/**
	 * Peeks at the head of a stream without consuming it. Each call marks, reads and resets, so
	 * repeated calls see the same leading bytes as long as the stream supports mark/reset.
	 */
	public static class InputRequest implements ICellSerializer.IInputRequest {
		
		InputStream in;
		
		public InputRequest(InputStream in) {
			this.in = in;
			
		}
		/* (non-Javadoc)
		 * @see de.brariro.toolkits.pattern.element.serializer.ICellSerializer.IInputRequest#text(int)
		 */
		@Override
		public String text(int max) {
			return text(max, null);
		}
		
		/* (non-Javadoc)
		 * @see de.brariro.toolkits.pattern.element.serializer.ICellSerializer.IInputRequest#text(int, java.lang.String)
		 */
		@Override
		public String text(int max, String charSet) {
			// Decodes the peeked bytes with the given character set, else the stream's own, else
			// the platform default. An unknown character set name yields null, as does a missing
			// or empty stream.
			if (in == null || max <= 0)
				return null;
			in.mark(max);
			byte content[] = new byte[max];
			int length = 0;
			try {
				length = in.read(content, 0, max);
			} catch (IOException e) {
			}
			try {
				in.reset();
			} catch (IOException e) {
			}
			
			if(length <= 0)
				return null;

			if (charSet == null && in instanceof IUriStream && !Utils.isEmpty(((IUriStream) in).getCharSet()))
				charSet = ((IUriStream) in).getCharSet();

			try {
				return charSet != null ? new String(content, 0, length, charSet) : new String(content, 0, length);
			} catch (UnsupportedEncodingException e) {
				return null;
			}
		}
		/* (non-Javadoc)
		 * @see de.brariro.toolkits.pattern.element.serializer.ICellSerializer.IInputRequest#bytes(int)
		 */
		@Override
		public byte[] bytes(int max) {
			if (in == null || max <= 0)
				return null;
			in.mark(max);
			byte content[] = new byte[max];
			int length = 0;
			try {
				length = in.read(content, 0, max);
			} catch (IOException e) {
			}
			try {
				in.reset();
			} catch (IOException e) {
			}
			
			if(length <= 0)
				return null;
			// Returns exactly the bytes read, so callers can rely on length. Asking for 512 bytes
			// from a 100-byte stream yields a 100-element copy.
			if(length < max) {
				byte bytes [] = new byte [length];
				System.arraycopy(content, 0, bytes, 0, length);
				return bytes;
			} else
				return content;
		}
		/* (non-Javadoc)
		 * @see de.brariro.toolkits.pattern.element.serializer.ICellSerializer.IInputRequest#charSet()
		 */
		@Override
		public String charSet() {
			String charSet = null;
			if (in instanceof IUriStream && !Utils.isEmpty(((IUriStream) in).getCharSet()))
				charSet = ((IUriStream) in).getCharSet();
			return charSet;
		}
	}

	
	/**
	 * Reads inputPath with the reader readerKey and checks the result against a reference file by
	 * writing both covers through the generic XML writer and comparing the text. It returns true
	 * only on an exact match, and any exception ends in false.
	 */
	public  static boolean testCompare(String readerKey, String inputPath, String inputArgs [][], String refPath, IConsoleStream cs) {
		if(refPath == null)
			refPath = inputPath.replaceAll("\\.[^.]*$", ".recMl");

		cs.major("Comparing serializer: ", readerKey, " with file: ", inputPath, " against reference: ", refPath );

		try {
			Progress progress = new Progress("testCompare");
			ICover actualCover = Elements.serializers.newInstance(readerKey, inputPath, null, null, inputArgs, new UriInputStream(new File(inputPath))).run(progress);
			if(actualCover == null) {
				cs.error("Failed to read input file with serializer: ", readerKey);
				return false;
			}
			// Both roots are given the same name, so differing root names never count as a
			// difference.
			actualCover.getCell().setName("test");
			
			// The reference is read without a reader key, unlike the input.
			ICover referenceCover = Elements.serializers.newInstance(null, refPath, null, null, null, new UriInputStream(new File(refPath))).run(progress);
			
			if(referenceCover == null) {
				cs.error("Failed to read reference file: ", refPath);
				return false;
			}
			referenceCover.getCell().setName("test");
			
			// Convert both covers back to recML format
			// Create byte array streams to hold the XML output
			
			ByteArrayOutputStream actualOut = new ByteArrayOutputStream();
			Elements.serializers.newInstance("de.brariro.serializer.genericXmlWriter", null, null, null, null, actualOut).write(progress, actualCover, 0);
			ByteArrayOutputStream referenceOut = new ByteArrayOutputStream();
			Elements.serializers.newInstance("de.brariro.serializer.genericXmlWriter", null, null, null, null, referenceOut).write(progress, referenceCover, 0);

			
			// Compare line by line
			String actualXml = actualOut.toString();
			String referenceXml = referenceOut.toString();
			String[] actualLines = actualXml.split("\n");
			String[] referenceLines = referenceXml.split("\n");
			
			int maxLines = Math.max(actualLines.length, referenceLines.length);
			boolean isEqual = true;
			
            for (int i = 0; i < maxLines; i++) {
                String actualLine = (i < actualLines.length) ? actualLines[i] : "";
                String referenceLine = (i < referenceLines.length) ? referenceLines[i] : "";
                
                if (!actualLine.equals(referenceLine)) {
                    isEqual = false;

                    cs.error("First difference at line ", i+1, ":");
                    cs.error("INPUT: '", actualLine, "'");
                   cs.error("REF:   '", referenceLine, "'");
                    
                    // Show character-level differences
                    int minLength = Math.min(actualLine.length(), referenceLine.length());
                    for (int j = 0; j < minLength; j++) {
                        if (actualLine.charAt(j) != referenceLine.charAt(j)) {
                            cs.error("First character difference at position ", j+1, ":");
                            cs.error("INPUT char: '", actualLine.charAt(j), "' (", (int)actualLine.charAt(j), ")");
                            cs.error("REF char:   '", referenceLine.charAt(j), "' (", (int)referenceLine.charAt(j), ")");
                            break;
                        }
                    }
                    
                    if (actualLine.length() != referenceLine.length()) {
                        cs.error("Line length difference - INPUT: ", actualLine.length(), 
                                ", REF: ", referenceLine.length());
                    }
                    break;
                }
            }
            
            if (isEqual) {
            	cs.major("Test completed successfully - files match exactly");
            } else {
            	cs.error("Test failed - files do not match");
            	cs.info("Total lines - INPUT: ", actualLines.length, ", REF: ", referenceLines.length);
            }
			return isEqual;
		} catch (Exception e) {
			cs.error("Test failed with exception: ", e.getMessage());
			return false;
		}
	}

	/**
	 * Reads inputPath with the given reader and stores the result as generic XML at refPath. When
	 * refPath is null it is derived the same way as in testCompare, which gives the file
	 * testCompare later compares against.
	 */
	public  static boolean createReference(String readerKey, String inputPath, String inputArgs [][], String refPath, IConsoleStream cs) {
		
		cs.major("Create reference: ", readerKey, " with file: ", inputPath );

		try {
			Progress progress = new Progress("testCompare");
			File inputFile = new File(inputPath);
			ICover actualCover = Elements.serializers.newInstance(readerKey, inputPath, null, null, inputArgs, new UriInputStream(inputFile)).run(progress);
			if(actualCover == null) {
				cs.error("Failed to read input file with serializer: ", readerKey);
				return false;
			}
			
			if(refPath == null)
				refPath = inputPath.replaceAll("\\.[^.]*$", ".recMl");
			
			FileOutputStream out = new FileOutputStream(new File(refPath));
			Elements.serializers.newInstance("de.brariro.serializer.genericXmlWriter", null, null, null, null, out).write(progress, actualCover, 0);

			return true;
		} catch (Exception e) {
			cs.error("Test failed with exception: ", e.getMessage());
			return false;
		}
	}


}
