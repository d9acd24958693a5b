/*
 * Mirrors a client-side text input. The text, the selection as start and length, a hint message
 * and an options list are cached here and sent by name through chSend only when they change and
 * the native side is valid. chReceive writes text and selection updates from the client into the
 * same cache before calling the listeners, so setters called after a user edit compare against the
 * client's last report.
 */
package de.brariro.toolkits.ui.tlk.controls.html;

import de.brariro.toolkits.core.Ranges;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.ui.html.channel.Messages;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl;
import de.brariro.toolkits.ui.tlk.controls.ITlkText;

public class TlkText extends TlkControl implements ITlkText {

	private String text;
	private ITextChangedListener textListener;
	private int start;
	private int length;
	private ITextSelectListener textSelectListener;
	private String message;
	private Object options;

	public TlkText(Object container, int id) {
		super(container, id);
	}

	/**
	 * Captures the selection before replacing the text. When the text actually changed and the
	 * range reports isSimple, it sends the selection back as first index and size. Without
	 * keepSelection, the null selection is never touched because the condition stops at the flag.
	 */
	@Override
	public boolean setText(String text, boolean keepSelection) {
		Ranges selection = keepSelection ? getSelection() : null;
		Boolean changed = setText(text);
		if (keepSelection && changed && selection.isSimple()) {
			chSend("Selection", selection.getFirst(), selection.size());
		}
		return changed;
	}

	public boolean setText(String text) {
		if (Utils.equals(this.text, text) || !isNativeValid())
			return false;

		this.text = text;
		chSend("Text", text);
		return true;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public void onTextChanged(ITextChangedListener textListener) {
		this.textListener = textListener;
	}

	@Override
	public void select(int start, int length) {
		// The cache check comes before the native check, so an unchanged selection returns early
		// even while the control is invalid.
		if (this.start == start && this.length == length)
			return;
		if (!isNativeValid())
			return;
		this.start = start;
		this.length = length;
		chSend("Selection", start, length);
	}

	/**
	 * Start and length are not updated here; they change only when the client reports the new
	 * selection.
	 */
	@Override
	public void selectAll() {
		if (!isNativeValid())
			return;
		chSend("SelectAll");
	}

	/**
	 * Builds an inclusive range from the cached start and length: start 5 and length 3 give 5 to
	 * 7, while length 0 gives an end one before the start.
	 */
	@Override
	public Ranges getSelection() {
		return new Ranges(start, start+length-1);
	}

	@Override
	public void onSelection(ITextSelectListener textSelectListener) {
		this.textSelectListener = textSelectListener;
	}

	/**
	 * Unlike the table variant, an unchanged array is skipped regardless of position.
	 */
	@Override
	public boolean setOptions(String[] options, int position) {
		if (Utils.equals(this.options, options) || !isNativeValid())
			return false;

		this.options = options;
		chSend("Options", options, null, null, null, position);
		return true;
	}

	/**
	 * Same conversion as the table: parallel arrays, with labels, icon ids and flags left null
	 * unless some option sets them.
	 */
	@Override
	public boolean setOptions(ITlkControl.Options.Option[] options, int position) {
		if (Utils.equals(this.options, options) || !isNativeValid())
			return false;

		this.options = options;
		
		String[] values=null;
		String[] labels=null;
		String[] iconIds=null;
		int[] flags=null;
		if(options!=null) {
			values=new String[options.length];
			for (int i = 0; i < options.length; i++) {
				if(options[i]==null)
					continue;
				values[i]=options[i].option;
				if (options[i].label != null) {
					if (labels == null)
						labels = new String[options.length];
					labels[i] = options[i].label;
				}
				if (options[i].iconId != null) {
					if (iconIds == null)
						iconIds = new String[options.length];
					iconIds[i] = options[i].iconId;
				}
				if (options[i].flags != 0) {
					if (flags == null)
						flags = new int[options.length];
					flags[i] = options[i].flags;
				}
			}
		}
		chSend("Options",values, labels, iconIds, flags, position);
		return true;

	}

	@Override
	public void editCopy() {
		if (!isNativeValid())
			return;
		chSend("Copy");
	}

	@Override
	public void editPaste() {
		if (!isNativeValid())
			return;
		chSend("Paste");
	}

	@Override
	public void editCut() {
		if (!isNativeValid())
			return;
		chSend("Cut");
	}

	@Override
	public void editDelete() {
		if (!isNativeValid())
			return;
		chSend("Delete");
	}

	@Override
	public boolean setMessage(String message) {
		if (Utils.equals(this.message, message) || !isNativeValid())
			return false;

		this.message = message;
		chSend("Message", message);
		return true;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public void chReceive(int id, String event, Object data) {

		if (Utils.equals(event, "Text")) {
			text = Messages.s0(data);
			if (textListener != null)
				textListener.handle(text);
		} else if (Utils.equals(event, "Selection")) {
			int s0 = Messages.i0(data);
			int s1 = Messages.i1(data);
			start = s0;
			length = s1;
			if (textSelectListener != null)
				textSelectListener.handle(s0, s1);
		} else
			super.chReceive(id, event, data);
	}
}
