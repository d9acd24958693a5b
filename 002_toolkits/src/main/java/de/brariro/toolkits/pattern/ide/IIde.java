package de.brariro.toolkits.pattern.ide;

import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.threading.IProgressStatus;
import de.brariro.toolkits.pattern.validation.IValidation;

import java.util.List;
import java.util.Map;

/**
 * An UI Access Point. Opening dialogs and editors.
 * The result of each dialog is provided by a call back interface.
 * The dialogs can be opened synchronous or asynchronous provided by the implementation.
 * Only the functions that must called by the using application are declared by this interface.
 *
 * @param <FILE> the generic type
 */
public interface IIde<FILE> {
	
	/** The hooked proxy id. */
	public final static int PROXY_ID = -11;
	
	/** The information message id. */
	public final static String Information = "Information";
	
	/** The question message id. */
	public final static String Question = "Question";
	
	/** The warning message id. */
	public final static String Warning = "Warning";
	
	/** The error message id. */
	public final static String Error = "Error";
	
	/** The input message id. */
	public final static String Input = "Input";
	
	/** The  input validation message id. */
	public final static String InputValidation = "InputValidation";
	
	/** The file message id. */
	public final static String File = "File";
	
	/** The folder message id. */
	public final static String Folder = "Folder";
	
	/** The resource message id. */
	public final static String Resource = "Resource";
	
	/** The progress message id. */
	public final static String Progress = "Progress";
	
	/** The editor id. */
	public final static String Editor = "Editor";
	
	/** The preference id. */
	public final static String Preferences= "Preferences";

	/** The text editor id. */
	public final static String TextEditor = "TextEditor";
	
	/** The browser id. */
	public final static String Browser = "Browser";
	
	/** The view opener id. */
	public final static String View = "View";

	/** The console id. */
	public final static String Console = "Console";

	/** The console opener (to output the console) id */
	public final static String ConsoleShow = "ConsoleShow";

	/** The console stream id. */
	public final static String ConsoleStream = "ConsoleStream";

	
	
	/** The clip board text id. */
	public final static String CbText= "CbText";

	/** The clip board image id. */
	public final static String CbImage= "CbImage";
	

	
	
	
	/**
	 * Opens a information dialog.
	 *
	 * @param title the title
	 * @param message the message
	 * @param option the option labels for buttons
	 * @param listener the options listener, can be <code>null</code>
	 */
	public void	openInformation(String title,String message,String[] option,IOptionListener listener);
	
	/**
	 * Opens a warning dialog.
	 *
	 * @param title the title
	 * @param message the message
	 * @param option the option labels for buttons
	 * @param listener the options listener, can be <code>null</code>
	 */
	public void	openWarning(String title,String message,String[] option,IOptionListener listener);
	
	/**
	 * Opens a error dialog.
	 *
	 * @param title the title
	 * @param message the message
	 * @param option the option labels for buttons
	 * @param listener the options listener, can be <code>null</code>
	 */
	public void	openError(String title,String message,String[] option,IOptionListener listener);
	
	/**
	 * Opens a question dialog.
	 *
	 * @param title the title
	 * @param message the message
	 * @param option the option labels for buttons
	 * @param listener the options listener, can be <code>null</code>
	 */
	public void	openQuestion(String title,String message,String[] option,IOptionListener listener);
	
	/**
	 * Opens a question dialog. Provides Yes/No as buttons.
	 *
	 * @param title the title
	 * @param message the message
	 * @param listener the options listener, can be <code>null</code>
	 */
	public void	openYesNoQuestion(String title,String message,IOptionListener listener);
	
	/**
	 * Opens a input message window / dialog.
	 *
	 * @param title the title
	 * @param message the message
	 * @param initialInput the initial input value
	 * @param validator the input validator, can be <code>null</code>
	 * @param listener the input listener, can be <code>null</code>
	 */
	public void	openInput(String title,String message,String initialInput,IInputValidator validator,IInputListener listener);
	
	/**
	 * Opens a UI element to pick a file.
	 *
	 * @param title the title
	 * @param type the type
	 * @param filter the filter
	 * @param listener the file listener, can be <code>null</code>
	 * @return the f
	 */
	public FILE openFile(String title,FILE type,String[] filter,IFileListener<FILE> listener);
	
	/**
	 * Opens a UI element to pick a folder.
	 *
	 * @param title the title
	 * @param type the type
	 * @param listener the file listener, can be <code>null</code>
	 * @return the f
	 */
	public FILE openFolder(String title,FILE type,IFileListener<FILE> listener);
	
	/**
	 * Opens a UI element to pick a resource.
	 *
	 * @param title the title
	 * @param type the type
	 * @param element the element, can be <code>null</code>
	 * @param listener the resource listener, can be <code>null</code>
	 * @return the object
	 */
	public Object openResource(String title,Object type,Object element,Object listener);
	
	/**
	 * Opens a progress message window / dialog.
	 *
	 * @param title the title
	 * @param status the progress status
	 * @param timeout the timeout
	 * @param listener the progress listener, can be <code>null</code>
	 * @return the progress message
	 */
	public IProgressMessage	openProgress(String title,IProgressStatus status ,int timeout,IProgressListener listener);
	
	/**
	 * Open a Editor, based on the element and optional input.
	 *
	 * @param element the element
	 * @param path the optional path to the content
	 */
	public void	openEditor(IElement element,String path);	
	
	/**
	 * Opens a Preferences dialog for a given id.
	 *
	 * @param id the id, can be <code>null</code>
	 */
	public void	openPreferences(String id);	

	/**
	 * Open a plain text Editor, use the element, with label and the provided text as input.
	 *
	 * @param element the element providing the id for the editor
	 * @param label the label to display
	 * @param text the text content to display
	 */
	public void	openTextEditor(IElement element,String label,String text);	

	/**
	 * Opens a plain text Editor for a given file.
	 *
	 * @param file the file to open,can be <code>null</code>
	 */
	public void	openTextEditor(FILE file);	

	/**
	 * Opens a Web Browser.
	 *
	 * @param label of the browser
	 * @param url the url to open
	 * @param title the title
	 * @param description the description
	 */
	public void	openBrowser(String label,String url,String title,String description);	
	

	/**
	 * Opens a View.
	 *
	 * @param id the id
	 */
	public void showView(String id);
	
	/**
	 * Opens a specific console.
	 *
	 * @param id the id
	 * @param label a custom label
	 */
	public void openConsole(String id,String label);
	
	/**
	 * Shows a specific console. Must be open.
	 *
	 * @param id the id
	 */
	public void showConsole(String id);
	

	/**
	 * Gets a console stream of an console id.
	 *
	 * @param id the console id
	 * @return the console stream
	 */
	public IConsoleStream openConsoleStream(String id);

	 

	
	/**
	 * Get the clip board elements.
	 *
	 * @return the elements
	 */
	public List<IElement> getCbElements();

	/**
	 * Is clip board text available.
	 *
	 * @return true, if clip board text is available
	 */
	public boolean hasCbText();

	/**
	 * Get the clip board text.
	 *
	 * @return the text
	 */
	public String getCbText();
	
	/**
	 * Is clip board image available.
	 *
	 * @return true, if clip board image is available
	 */
	public boolean hasCbImage();
	
	/**
	 * Get the clip board image.
	 *
	 * @return the image bytes
	 */
	public byte[]	 getCbImage();
	

	/**
	 * Set the clip board elements.
	 *
	 * @param elements the elements
	 */
	public void setCbElements(List<IElement> elements);
	

	/**
	 * Sets the clip board image.
	 *
	 * @param bytes the bytes
	 */
	public void setCbImage(byte[] bytes);


	/**
	 * Set the  clip board text.
	 *
	 * @param text the text
	 */
	public void setCbText(String text);
	

	/**
	 * Prepares clip board text into the given content map.
	 *
	 * @param text the text
	 * @param content the clip board content
	 */
	public void prepareCbText(String text,Map<Object,Object> content);

	/**
	 * Prepares clip board elements into the given content map.
	 *
	 * @param elements the elements
	 * @param content the clip board content
	 */
	public void prepareCbElements(List<? extends IElement> elements,Map<Object,Object> content);

	/**
	 * Prepares a clip board image into the given content map.
	 *
	 * @param bytes the bytes
	 * @param content the clip board content
	 */
	public void prepareCbImage(byte[] bytes,Map<Object,Object> content);
	
	/**
	 * Sets the clip board content for clip board available content types.
	 *
	 * @param content the clip board content
	 */
	public void setCbContent(Map<Object,Object> content);
	
	
	/**
	 * Receive results by open dialogs.
	 */
	public interface IIdeListener{
		
		/** The no answer. */
		public static final int NO = 0;

		/** The yes answer. */
		public static final int YES = 1;
		
		
		/** The ok answer. */
		public static final int OK = 0;
		
		/** The cancel. */
		public static final int CANCEL = -1;

	}	 

	/**
	 * The listener interface for receiving option events.
	 */
	public interface IOptionListener extends IIdeListener{
	
		/**
		 * Option selected reported.
		 *
		 * @param option the option
		 */
		public void	handle(int option); 
	}
	
	
	/**
	 * The listener interface for receiving file events.
	 *
	 * @param <FILE> the generic type to select
	 */
	public interface IFileListener<FILE> extends IIdeListener{
	
		/**
		 * Handle file selected.
		 *
		 * @param option the option
		 * @param idea the picked value
		 */
		public void	handle(int option,FILE idea); 
	}	
	
	/**
	 * The listener interface for receiving input events.
	 */
	public  interface IInputListener extends IIdeListener{
	
		/**
		 * Handle the result of the input operation by the user by a given option and the input.
		 *
		 * @param option the option
		 * @param input the input
		 */
		public void	handle(int option,String input); 
	}	

	/**
	 * Validation for a input string(line).
	 */
	public interface IInputValidator extends IValidation.Single<String>{
		
	}	
	
	/**
	 * Handle to a progress message.
	 */
	public interface IProgressMessage{

		/**
		 * Updates the progress message.
		 */
		public void update();
		

		/**
		 * Close the the progress message.
		 *
		 * @return true, if successful
		 */
		public boolean close();
		
	}
	
	/**
	 * Provide for listening on a progress message.
	 */
	public interface IProgressListener extends IIdeListener{

		/**
		 * Handle the progress message result.
		 *
		 * @param done true, when done.
		 */
		public void handle(boolean done);
		
	}
	
}
