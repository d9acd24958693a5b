/*
 * Bridges IDE dialog, console, progress and clipboard requests onto a text channel as named
 * messages, and dispatches the channel's replies back to the waiting listeners. Each open call
 * sends one message tagged with a request id from getRequestId, then flushes; the answer arrives
 * later in chReceive, which looks the listener up again from the reply, so openFile and openFolder
 * return null and deliver their result only through the listener. Progress dialogs live in a
 * shared list polled by a timer task and guarded by this object's monitor. Clipboard state sits in
 * three fields that both local setters and incoming CbText messages overwrite.
 */
package de.brariro.pattern.messages;

import de.brariro.impulse.i18n.I18n;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.ide.IConsoleStream;
import de.brariro.toolkits.pattern.ide.IIde;
import de.brariro.toolkits.pattern.threading.Actives;
import de.brariro.toolkits.pattern.threading.IExecutable;
import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.pattern.threading.IProgressStatus;
import de.brariro.toolkits.pattern.validation.IValidationResult;
import de.brariro.toolkits.ui.html.channel.Messages;
import de.brariro.toolkits.ui.html.channel.SimpleEndpoint;
import de.brariro.toolkits.ui.html.channel.TextChannel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A html adapter for the {@link IIde} IDE access stuff (Messages)
 */
public class HtmlIde extends SimpleEndpoint implements IIde<File> {
	private Map<String, IConsoleStream> defaultConsoleStreams = new HashMap();
	/**
	 * Created lazily by the first openProgress; read and pruned only while holding this object's
	 * monitor, which openProgress, the timer task and the Progress reply all take.
	 */
	private List<ProgressDialog> progressDialogs;
	/**
	 * Incremented by each ProgressDialog constructor, which only runs inside synchronized
	 * openProgress, so ids run 1, 2, 3 without repeats.
	 */
	private int nextProgressId = 1;
	/**
	 * Last known clipboard content; the getters turn null elements or text into an empty list or
	 * empty string, while a null image is returned as is.
	 */
	private List<IElement> cbElements;
	private String cbText;
	private byte[] cbImage;

	public HtmlIde(TextChannel chan, int objId) {
		super(-11, chan);
	}

	@Override
	public void openInformation(String title, String message, String[] options, IOptionListener listener) {
		chSend("Information", getRequestId(listener), title, message, options);
		chFlush();
	}

	@Override
	public void openWarning(String title, String message, String[] options, IOptionListener listener) {
		chSend("Warning", getRequestId(listener), title, message, options);
		chFlush();
	}

	@Override
	public void openError(String title, String message, String[] options, IOptionListener listener) {
		chSend("Error", getRequestId(listener), title, message, options);
		chFlush();
	}

	@Override
	public void openYesNoQuestion(String title, String question, IOptionListener listener) {
		// Options are ordered No, Yes, so index 0 is No and index 1 is Yes.
		chSend("Question", getRequestId(listener), title, question, new String[] { I18n.General_No, I18n.General_Yes });
		chFlush();
	}

	@Override
	public void openQuestion(String title, String question, String[] options, IOptionListener listener) {
		chSend("Question", getRequestId(listener), title, question, options);
		chFlush();
	}

	@Override
	public void openInput(String title, String message, String value, IInputValidator validator,
			IInputListener listener) {
		// Both callbacks are merged into one object implementing both interfaces, because only one
		// request id is registered and chReceive resolves it as IInputValidator for
		// InputValidation and as IInputListener for the final Input reply.
		if (validator != null && listener != null) {
			class ProxyInputListener implements IInputValidator, IInputListener {
				IInputListener listener;
				IInputValidator validator;

				public ProxyInputListener(IInputListener listener, IInputValidator validator) {
					this.listener = listener;
					this.validator = validator;
				}

				@Override
				public void handle(int result, String value) {
					this.listener.handle(result, value);
				}

				@Override
				public IValidationResult validate(String value, int proposition) {
					return validator.validate(value, proposition);
				}

			}
			listener = new ProxyInputListener(listener, validator);
		}
		// The trailing flag reports whether a validator is present.
		chSend("Input", getRequestId(listener), title, message, value, validator != null);
		chFlush();
	}

	@Override
	public File openFile(String title, File path, String[] extensions, IFileListener<File> listener) {
		chSend("File", getRequestId(listener), title);
		chFlush();
		// The chosen path arrives later through the listener in chReceive, so nothing is known
		// yet.
		return null;
	}

	@Override
	public File openFolder(String title, File path, IFileListener<File> listener) {
		chSend("Folder", getRequestId(listener), title);
		chFlush();
		return null;
	}

	@Override
	public Object openResource(String title, Object filter, Object path, Object listener) {
		chSend("Resource", title);
		chFlush();
		return null;
	}

	@Override
	public synchronized IProgressMessage openProgress(String title, IProgressStatus status, int delay,
			IProgressListener listener) {
		// The timer task is registered once, on the first call, and removes every dialog whose
		// onTimer returns false; locking HtmlIde.this keeps it from racing with openProgress and
		// the Progress reply.
		if (progressDialogs == null) {
			progressDialogs = new ArrayList();
			Actives.scheduleInMain(new IExecutable() {
				public void execute(IProgress child) {
					synchronized (HtmlIde.this) {
						for (Iterator<ProgressDialog> i = progressDialogs.iterator(); i.hasNext();)
							if (!i.next().onTimer())
								i.remove();
					}
				}
			}, 500, 500);
		}

		ProgressDialog dialog = new ProgressDialog(title, status, delay, listener);
		progressDialogs.add(dialog);
		return dialog;
	}

	@Override
	public void openTextEditor(IElement c, String resourceKind, String options) {
		if (c != null) {
			// The resource kind and options become fragment parameters of the element's URI before
			// encoding; a null element sends nothing.
			String fragment = IElement.getFragmentUri(c.getUri(), new String[] { resourceKind, options });
			String uri = IElement.getEncodedUri(fragment, false);
			chSend("TextEditor", uri);
			chFlush();
		}
	}

	@Override
	public void openTextEditor(File file) {
		chSend("TextEditor", file.toURI().toString());
		chFlush();
	}

	@Override
	public void openEditor(IElement element, String options) {
		chSend("Editor", options, null);
		chFlush();
	}

	@Override
	public void openPreferences(String pageId) {
		chSend("Preferences", pageId, null);
		chFlush();
	}

	@Override
	public void openBrowser(String title, String message, String logo, String uri) {
		chSend("Browser", title, message, logo, uri);
		chFlush();
	}

	@Override
	public void showView(String title) {
		chSend("View", title);
		chFlush();
	}

	@Override
	public void openConsole(String id, String name) {
		chSend("Console", id, name);
		chFlush();
	}

	@Override
	public void showConsole(String id) {
		chSend("ConsoleShow", id);
		chFlush();
	}

	@Override
	public IConsoleStream openConsoleStream(final String id) {
		// Text is buffered per stream until a println sends the whole line as one ConsoleStream
		// message and clears the buffer; println with an empty buffer sends null.
		return new IConsoleStream() {
			StringBuilder line;
			long started = 0;

			@Override
			public void print(Object text) {
				if (line == null)
					line = new StringBuilder();
				line.append(text != null ? text.toString() : "");
			}

			@Override
			public void println() {
				chSend("ConsoleStream", id, line != null ? line.toString() : null);
				line = null;
				chFlush();
			}

			@Override
			public void println(Object... texts) {
				// Each argument gets a leading space, so println("a", 1) sends " a 1".
				for (Object text : texts)
					print(" " + String.valueOf(text));
				println();
			}

			@Override
			public void log(int level, Object... texts) {
				// A line starts with Utils.millies() minus started, then a level word for levels 1
				// to 4 and none for other levels, then each text after " ;"; log(2, "x") sends the
				// time followed by " WARNING ;x".
				print(Utils.millies() - started);
				switch (level) {
				case 1:
					print(" INFO");
					break;
				case 2:
					print(" WARNING");
					break;
				case 3:
					print(" MAJOR");
					break;
				case 4:
					print(" ERROR");
					break;
				}
				for (Object text : texts)
					print(" ;" + String.valueOf(text));
				println();
			}

			@Override
			public void close() {
			}
		};
	}

	@Override
	public List<IElement> getCbElements() {
		return cbElements != null ? cbElements : Collections.EMPTY_LIST;
	}

	@Override
	public boolean hasCbText() {
		return true;
	}

	@Override
	public String getCbText() {
		return cbText != null ? cbText : "";
	}

	@Override
	public boolean hasCbImage() {
		return cbImage != null;
	}

	@Override
	public byte[] getCbImage() {
		return cbImage;
	}

	@Override
	public void setCbElements(List<IElement> elements) {
		cbElements = elements;
	}

	@Override
	public void setCbImage(byte[] bytes) {
		cbImage = bytes;
		chSend("CbImage", bytes, true);
		chFlush();
	}

	@Override
	public void setCbText(String text) {
		cbText = text;
		chSend("CbText", text, true);
		chFlush();
	}

	@Override
	public void prepareCbText(String text, Map<Object, Object> context) {
		context.put("text", text);
	}

	@Override
	public void prepareCbElements(List<? extends IElement> elements, Map<Object, Object> context) {
		context.put("elements", elements);
	}

	@Override
	public void prepareCbImage(byte[] bytes, Map<Object, Object> context) {
		context.put("image", bytes);
	}

	@Override
	public void setCbContent(Map<Object, Object> context) {
		// Only the first message sent here carries true; with both text and image in the context,
		// CbText goes out with true and CbImage with false.
		boolean first = true;
		if (context.containsKey("text")) {
			cbText = (String) context.get("text");
			chSend("CbText", cbText, first);
			first = false;
			chFlush();
		}
		if (context.containsKey("image")) {
			cbImage = (byte[]) context.get("image");
			chSend("CbImage", cbImage, first);
			first = false;
			chFlush();
		}
		if (context.containsKey("elements")) {
			cbElements = (List<IElement>) context.get("elements");
			cbElements = new ArrayList();
			// Cells are cloned, beings are kept as they are and other elements are dropped;
			// elements are only stored locally, not sent on the channel.
			for (IElement e : (List<IElement>) context.get("elements")) {
				if (e.isCell())
					cbElements.add(e.asCell().clone());
				else if (e.isBeing())
					cbElements.add(e);
			}
		}
	}

	@Override
	public void chReceive(int id, String event, Object params) {
		if (Utils.equals(event, "Information") || Utils.equals(event, "Warning") || Utils.equals(event, "Error")
				|| Utils.equals(event, "Question")) {
			// All four dialog kinds share one reply path that passes the chosen button index to
			// the listener.
			IOptionListener listener = getListener(params, IOptionListener.class, true);
			int button = Messages.i1(params);
			if (listener != null)
				listener.handle(button);
		} else if (Utils.equals(event, "Input")) {
			IInputListener listener = getListener(params, IInputListener.class, true);
			String val = Messages.s1(params);
			if (listener != null) {
				// A null value is reported as result -1, any other value as 0.
				listener.handle(val != null ? 0 : -1, val);
			}
		} else if (Utils.equals(event, "InputValidation")) {
			IInputValidator listener = getListener(params, IInputValidator.class, false);
			String val = Messages.s1(params);
			if (listener != null) {
				// The proposition is always 0 here; the description, or null when the validator
				// returns null, goes back in an InputValidation message.
				IValidationResult result = listener.validate(val, 0);
				chSend("InputValidation", Messages.i0(params), result != null ? result.getDescription() : null);
				chFlush();
			}
		} else if (Utils.equals(event, "File") || Utils.equals(event, "Folder")) {
			IFileListener listener = getListener(params, IFileListener.class, true);
			String val = Messages.s1(params);
			if (listener != null) {
				// As with Input, a null path yields -1 and a null File, otherwise 0 and the path
				// wrapped in a File.
				listener.handle(val != null ? 0 : -1, val != null ? new File(val) : null);
			}
		} else if (Utils.equals(event, "Progress")) {
			int progressId = Messages.i0(params);
			// Ids are unique, so the loop stops at the first match after cancelling that dialog.
			synchronized (this) {
				for (ProgressDialog dialog : progressDialogs)
					if (dialog.id == progressId) {
						dialog.handleCancel();
						break;
					}
			}
		} else if (Utils.equals(event, "CbText")) {
			// When the message's flag is set, the incoming text replaces the whole clipboard, so
			// stored elements and image are cleared.
			cbText = Messages.s0(params);
			if(Messages.t1(params)) {
				cbElements = null;
				cbImage=null;
			}
		}
		if (Utils.equals(event, "CbImage")) {
			cbImage = null;
			if(Messages.t1(params)) {
				cbElements = null;
				cbText=null;
			}
		} else
			super.chReceive(id, event, params);
	}

	/**
	 * Mirrors one background task to the client in three stages, not shown, shown and updated,
	 * then closed, driven only by onTimer ticks.
	 */
	class ProgressDialog implements IProgressMessage {
		private int id;
		private  String title;
		private  IProgressStatus status;
		private  int threshold;
		private  IProgressListener listener;
		/**
		 * Set once the open message is sent; deactivated is set once the close message is sent,
		 * and neither is reset.
		 */
		private boolean activated;
		private boolean deactivated;
		/**
		 * Time a canceled but still running task was first seen; 0 means not yet recorded.
		 */
		private long waitToKill;
		private boolean askToKill;
		private boolean closed;
		private String doing;
		private double done;

		public ProgressDialog( String title, IProgressStatus status, int threshold,
				 IProgressListener listener) {
			id = nextProgressId++;
			this.title = title;
			this.status = status;
			this.threshold = threshold;
			this.listener = listener;
		}

		/**
		 * With threshold 1000, a tick at duration 1200 while active and not canceled sends code 0
		 * to open the dialog; later ticks send code 1 with label and state; once the task stops,
		 * is canceled or close() was called, code -1 is sent.
		 */
		public boolean onTimer() {
			if (!activated) {
				if (status.isActive() && !status.isCanceled()
						&& status.getDuration() > threshold) {
					chSend("Progress", id, 0, Utils.fallback(status.getLabel(), "Unknown"), Utils.fallback(status.isDoing(), ""), status.isDone());
					chFlush();

					activated = true;
				}
			} else if (activated && !deactivated) {
				if (!status.isActive() || status.isCanceled() || closed) {
					chSend("Progress", id, -1);
					chFlush();
					deactivated = true;
				} else {

					chSend("Progress", id, 1, Utils.fallback(status.getLabel(), "Unknown"), Utils.fallback(status.isDoing(), ""), status.isDone());
					chFlush();
				}
			}
			// canceled but still running: after 10 seconds offer to kill the thread
			if ((!activated || deactivated) && status.isActive() && status.isCanceled() && listener != null) {
				if (!askToKill && waitToKill == 0) {
					waitToKill = Utils.millies();
				} else if (!askToKill && waitToKill != 0 && Utils.millies() - waitToKill > 10000) {
					// The error dialog's only option is index 0, which calls listener.handle(true)
					// if the task is still active; this is why the branch requires a listener.
					openError(title,"Could not be canceled!",new String[] { "Kill thread" }, new IOptionListener() {

						@Override
						public void handle(int result) {
							if(result ==0 && status.isActive())
								listener.handle(true);
						}
					});
					askToKill = true;
					// Returning false removes the dialog right after the kill offer, so it is made
					// once.
					return false;
				}

			}
			// A dialog stays while its task runs and it is not closed, or while it is shown and
			// not yet closed on the client; activated and deactivated with an inactive task gives
			// false.
			return status.isActive() && !closed || (activated && !deactivated);

		}

		@Override
		public void update() {
		}

		@Override
		public boolean close() {
			// Only flags the dialog; the next timer tick sends the close message. Returns whether
			// the task is still running.
			closed = true;
			return status.isActive();
		}

		public void handleCancel() {
			// Cancels the status first, then tells the listener with false, where the kill path
			// passes true.
			status.cancel();
			if (listener != null)
				listener.handle(false);
		}

	}
}
