/*
 * Channel endpoint that answers script editor requests. "Complete" returns completion proposals
 * and "Info" returns an info string for a position in the script text that was sent. Both handlers
 * decode the same message layout, resolve a link to a cell and a language, and choose a script
 * context provider. They then build an assist and reply with the request id. Any other receiver is
 * passed to the base endpoint.
 */
package de.brariro.impulse.html.backend;

import de.brariro.impulse.serializer.base.RecJsReader;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.Link;
import de.brariro.toolkits.pattern.json.Json;
import de.brariro.toolkits.pattern.scripting.IScriptAssist;
import de.brariro.toolkits.pattern.scripting.IScriptContextProvider;
import de.brariro.toolkits.pattern.scripting.Scripting;
import de.brariro.toolkits.ui.html.channel.IChannel;
import de.brariro.toolkits.ui.html.channel.Messages;
import de.brariro.toolkits.ui.html.channel.SimpleEndpoint;

public class ScriptServer extends SimpleEndpoint {

	/**
	 * Fixed endpoint id handed to the base class.
	 */
	static public final int PROXY_ID = -16;

	public ScriptServer(IChannel channel) {
		super(PROXY_ID, channel);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void chReceive(int id, String receiver, Object jsonObject) {
		if (Utils.equals(receiver, "Complete")) {

			// Message layout: i0 is the request id echoed in the reply, s1 a link string, i2 the
			// cursor offset and s3 the script text.
			String link = Messages.s1(jsonObject);
			int pos = Messages.i2(jsonObject);
			String text = Messages.s3(jsonObject);


			Link l = Link.parse(link);
			ICell cell = l != null ? l.resolveCell() : null;
			String field = l != null ? l.getParameter("field") : null;
			String lang = l != null ? l.getParameter("lang") : null;
			// Language defaults to "js" when the link is missing or unparsable, or when it has no
			// lang parameter.
			lang = Utils.isEmpty(lang) ? "js" : lang;

			IScriptContextProvider scriptContextProvider = null;
			// A cell that supplies its own script context wins. Otherwise a provider is looked up
			// from the text and language, and that lookup may give null.
			if (cell instanceof IScriptContextProvider)
				scriptContextProvider = (IScriptContextProvider) cell;
			else
				scriptContextProvider = RecJsReader.getScriptContextProvider(text, lang);

			if (scriptContextProvider != null) {

				IScriptAssist assist = Scripting.createAssist(scriptContextProvider, null, text, lang);
				Object proposals = Json.newArray();
				// Each proposal reported by the assist becomes a JSON object with two-letter keys
				// and is appended in reporting order.
				assist.computeProposals(pos, (t, o, l2, c, k, la, d) -> {

					Object proposalObject = Json.newObject();
					Json.put(proposalObject, "te", t); //$NON-NLS-1$
					Json.put(proposalObject, "of", o); //$NON-NLS-1$
					Json.put(proposalObject, "le", l2); //$NON-NLS-1$
					Json.put(proposalObject, "cu", c); //$NON-NLS-1$
					Json.put(proposalObject, "ki", k); //$NON-NLS-1$
					Json.put(proposalObject, "la", la); //$NON-NLS-1$
					Json.put(proposalObject, "de", d); //$NON-NLS-1$
					Json.add(proposals, proposalObject);

				});

				// The reply goes to "#" with the original request id.
				chSend("#", Messages.i0(jsonObject), proposals);
				return;
			}

			// With no provider the reply is null rather than an empty array.
			chSend("#", Messages.i0(jsonObject), null);
			return;

		}
		// Same decoding and provider choice as "Complete", but the reply is the assist's info text
		// for the position, or null when there is no provider.
		if (Utils.equals(receiver, "Info")) {

			String link = Messages.s1(jsonObject);
			int pos = Messages.i2(jsonObject);
			String text = Messages.s3(jsonObject);

			Link l = Link.parse(link);
			ICell cell = l != null ? l.resolveCell() : null;
			String field = l != null ? l.getParameter("field") : null;
			String lang = l != null ? l.getParameter("lang") : null;
			lang = Utils.isEmpty(lang) ? "js" : lang;

			IScriptContextProvider scriptContextProvider = null;
			if (cell instanceof IScriptContextProvider)
				scriptContextProvider = (IScriptContextProvider) cell;
			else
				scriptContextProvider = RecJsReader.getScriptContextProvider(text, lang);

			if (scriptContextProvider != null) {

				IScriptAssist assist = Scripting.createAssist(scriptContextProvider, null, text, lang);
				String str = assist.getInfo(pos);
				chSend("#", Messages.i0(jsonObject),str);
				return;
			}

			chSend("#", Messages.i0(jsonObject), null);
			return;

		}

		// Receivers other than "Complete" and "Info" are left to the base endpoint.
		super.chReceive(id, receiver, jsonObject);

	}
}
