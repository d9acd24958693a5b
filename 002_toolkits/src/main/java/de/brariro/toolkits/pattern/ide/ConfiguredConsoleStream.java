package de.brariro.toolkits.pattern.ide;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.properties.PropertyModel;
import de.brariro.toolkits.pattern.threading.Actives;

import java.util.Arrays;
import java.util.stream.Stream;

/**
 * The Class ConsoleStream. Can be used as simple log stream.
 *
 */
public class ConfiguredConsoleStream extends ReferencedConsoleStream {

	/** The Constant LOG_ENABLE_MASK. */
	public static int LOG_ENABLE_MASK = 0xFF;

	/** The Constant LOG_ENABLE_NONE. */
	public static int LOG_ENABLE_NONE = 0;

	/** The Constant LOG_ENABLE_ANY. */
	public static int LOG_ENABLE_ANY = 1;

	/** The Constant LOG_ENABLE_INFOS. */
	public static int LOG_ENABLE_INFOS = 2;

	/** The Constant LOG_ENABLE_WARNINGS. */
	public static int LOG_ENABLE_WARNINGS = 3;

	/** The Constant LOG_ENABLE_MAJORS. */
	public static int LOG_ENABLE_MAJORS = 4;

	/** The Constant LOG_ENABLE_ERRORS. */
	public static int LOG_ENABLE_ERRORS = 5;
	
	
	/** The Constant LOG_SHOW_SHIFT. */
	public static int LOG_SHOW_SHIFT = 0x8;
	
	/** The Constant LOG_SHOW_MASK. */
	public static int LOG_SHOW_MASK = LOG_ENABLE_MASK << LOG_SHOW_SHIFT; 
	
	/** The Constant LOG_SHOW_NONE. */
	public static int LOG_SHOW_NONE = 0;

	/** The Constant LOG_SHOW_ANY. */
	public static int LOG_SHOW_ANY = LOG_ENABLE_ANY << LOG_SHOW_SHIFT;

	/** The Constant LOG_SHOW_INFOS. */
	public static int LOG_SHOW_INFOS = LOG_ENABLE_INFOS << LOG_SHOW_SHIFT;

	/** The Constant LOG_SHOW_WARNINGS. */
	public static int LOG_SHOW_WARNINGS = LOG_ENABLE_WARNINGS << LOG_SHOW_SHIFT;

	/** The Constant LOG_SHOW_MAJORS. */
	public static int LOG_SHOW_MAJORS = LOG_ENABLE_MAJORS << LOG_SHOW_SHIFT;

	/** The Constant LOG_SHOW_ERRORS. */
	public static int LOG_SHOW_ERRORS = LOG_ENABLE_ERRORS << LOG_SHOW_SHIFT;

	/** The id. */
	private String id;

	/** The mode. */
	private int mode;
	
	/** The label. */
	private String label;
	

	/**
	 * Instantiates a new console stream.
	 *
	 * @param id the id
	 * @param mode the mode, can be {@link ConfiguredConsoleStream#LOG_ENABLE_NONE}, {@link ConfiguredConsoleStream#LOG_ENABLE_ANY}, {@link ConfiguredConsoleStream#LOG_ENABLE_INFOS}, {@link ConfiguredConsoleStream#LOG_ENABLE_WARNINGS}, {@link ConfiguredConsoleStream#LOG_ENABLE_MAJORS} or {@link ConfiguredConsoleStream#LOG_ENABLE_ERRORS}
	 */
	public ConfiguredConsoleStream(String id,int mode) {
		// Without a label no prefix is added to logged lines.
		super(Ide.defaultConsoleStream(id));
		this.id = id;
		this.mode = mode;
		
	}

	/**
	 * Instantiates a new console stream.
	 *
	 * @param id the id
	 * @param mode the mode, can be {@link ConfiguredConsoleStream#LOG_ENABLE_NONE}, {@link ConfiguredConsoleStream#LOG_ENABLE_ANY}, {@link ConfiguredConsoleStream#LOG_ENABLE_INFOS}, {@link ConfiguredConsoleStream#LOG_ENABLE_WARNINGS}, {@link ConfiguredConsoleStream#LOG_ENABLE_MAJORS} or {@link ConfiguredConsoleStream#LOG_ENABLE_ERRORS}
	 * @param label the label for any log, used as prefix text for each log
	 */
	public ConfiguredConsoleStream(String id,String label,int mode) {
		super(Ide.defaultConsoleStream(id));
		this.id = id;
		this.mode = mode;
		this.label = label;
		
	}

	
	/**
	 * Gets the property model.
	 *
	 * @return the property model
	 */
	public static PropertyModel getPropertyModel(){
		// Both entries offer six choices whose values line up with the labels by position.
		return new PropertyModel()
		.addIf(true,"enableLogging", LOG_ENABLE_MAJORS,new String[] {"None","For any log","From infos onwards","From warnings onwards","From majors onwards","For errors only"},new Object[] {LOG_ENABLE_NONE,LOG_ENABLE_ANY,LOG_ENABLE_INFOS,LOG_ENABLE_WARNINGS,LOG_ENABLE_MAJORS,LOG_ENABLE_ERRORS},null,"Enable Logging")
		.addIf(true,"showLogOutput", LOG_SHOW_NONE,new String[] {"None","For any log","From infos onwards","From warnings onwards","From majors onwards","For errors only"},new Object[] {LOG_SHOW_NONE,LOG_SHOW_ANY,LOG_SHOW_INFOS,LOG_SHOW_WARNINGS,LOG_SHOW_MAJORS,LOG_SHOW_ERRORS},null,"Show Log Output");
	}
	
	
	public static int logging(IPropertyModel propertyModel){
		// Enable values sit in bits 0-7 and show values in bits 8-15, so OR merges them without
		// overlap. Example: LOG_ENABLE_MAJORS (4) with LOG_SHOW_ERRORS (0x500) gives 0x504. A null
		// model gives 0, which enables nothing.
		return (propertyModel != null ? Utils.parseInt(propertyModel.getVal("enableLogging"), 0) : 0) |
			   (propertyModel != null ? Utils.parseInt(propertyModel.getVal("showLogOutput"), 0) : 0);
	}
	

	public void print(Object o) {
		// Plain output is written only when the enable field is exactly LOG_ENABLE_ANY, not for
		// any higher threshold.
		if((mode & LOG_ENABLE_MASK) == LOG_ENABLE_ANY) super.print(o);
	}

	public void println() {
		if((mode & LOG_ENABLE_MASK) == LOG_ENABLE_ANY){
			super.println();
			if((mode & LOG_SHOW_MASK) == LOG_SHOW_ANY) showLogOutput();
		}
	}

	public void println(Object... o) {
		if((mode & LOG_ENABLE_MASK) == LOG_ENABLE_ANY){
			// The label, when set, is prepended as the first printed object.
			super.println(combine(label, o));
			if((mode & LOG_SHOW_MASK) == LOG_SHOW_ANY) showLogOutput();
		}
	}

	public void log(int level, Object... o) {
		// A level L passes when the enable value is at most L+1. For example, LOG_ENABLE_WARNINGS
		// (3) lets levels 2 and above through.
		if((mode & LOG_ENABLE_MASK) == LOG_ENABLE_NONE || (mode & LOG_ENABLE_MASK) > (level+1))return;
		super.log(level,combine(label,o));
		// The show field uses the same rule shifted by 8 bits. LOG_SHOW_WARNINGS (0x300) shows
		// levels 2 and above, since (2+1)<<8 = 0x300.
		if((mode & LOG_SHOW_MASK) == LOG_SHOW_NONE || (mode & LOG_SHOW_MASK) > (((level+1) << LOG_SHOW_SHIFT))) return;
		showLogOutput();
	}

	private void showLogOutput() {
        // Brings the default console to the front rather than the one for this stream's id,
        // through Actives with a 500 argument.
        Actives.runFinally((i) -> {Ide.showConsole(Ide.DEFAULT_CONSOLE);},500);	
	}
	
	Object[] combine(String label,Object[] o){
		// With a label the result is a new array with the label at index 0; without one the same
		// array is returned.
		if(label!=null)	return Stream.concat(Stream.of(label), Arrays.stream(o)).toArray();
		return o;
	}

}
