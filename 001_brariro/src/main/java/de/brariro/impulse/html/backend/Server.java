package de.brariro.impulse.html.backend;

import de.brariro.impulse.expression.ISampleExpression;
import de.brariro.pattern.messages.HtmlIde;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.bundles.Bundles;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.IElementProvider;
import de.brariro.toolkits.pattern.element.provider.file.AbstractFileElementProvider;
import de.brariro.toolkits.pattern.expression.IExpression;
import de.brariro.toolkits.pattern.hooks.Hooks;
import de.brariro.toolkits.pattern.ide.ConfiguredConsoleStream;
import de.brariro.toolkits.pattern.ide.IIde;
import de.brariro.toolkits.pattern.ide.Ide;
import de.brariro.toolkits.pattern.information.IInformation;
import de.brariro.toolkits.pattern.json.Json;
import de.brariro.toolkits.pattern.preferences.Preferences;
import de.brariro.toolkits.pattern.registry.Registry;
import de.brariro.toolkits.pattern.systemLog.SystemLog;
import de.brariro.toolkits.pattern.threading.Actives;
import de.brariro.toolkits.pattern.threading.INamedExecutable;
import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.pattern.threading.Progress;
import de.brariro.toolkits.ui.html.channel.Messages;
import de.brariro.toolkits.ui.html.channel.SimpleEndpoint;
import de.brariro.toolkits.ui.html.channel.TextChannel;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.part.dialog.ITlkDialog;
import de.brariro.toolkits.ui.part.editor.ITlkEditor;
import de.brariro.toolkits.ui.part.html.HtmlPartSession;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl;
import de.brariro.toolkits.ui.tlk.controls.html.TlkComposite;
import de.brariro.toolkits.ui.tlk.html.PTLK;
import de.brariro.toolkits.utils.text.HtmlText;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;
import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

public class Server {
	
	/**
	 * Set to true only at the end of the IDE "init" handler and never reset here; PartSocket polls
	 * it so parts are created only after the IDE instance is registered.
	 */
	public static boolean ideConnected = false;
	/**
	 * Kept static so stop() can reach the instance created by start(); a stop() before start()
	 * fails inside its try block and is ignored.
	 */
	static org.eclipse.jetty.server.Server server;

	/**
	 * A port of 0 or less is logged as RANDOM, and the port actually bound is logged from
	 * getLocalPort() once start() succeeds; any failure during start is logged and the process
	 * exits with status 0.
	 */
	public static void start(int port) {
		SystemLog.info("Starting server at port:"+(port>0?port:"RANDOM"));
		server = new org.eclipse.jetty.server.Server();
		ServerConnector connector = new ServerConnector(server);
		// Binding to the loopback address means only clients on the same machine can reach either
		// endpoint.
		connector.setHost(InetAddress.getLoopbackAddress().getHostAddress());
		connector.setPort(port);
		server.addConnector(connector);

		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/");
		server.setHandler(context);

		ServletHolder ide= new ServletHolder("ide", IdeServlet.class);
		context.addServlet(ide, "/ide/*");

		ServletHolder parts= new ServletHolder("parts", PartServlet.class);
		context.addServlet(parts, "/parts/*");
		try {
			server.start();
			SystemLog.info("Server started at:"+connector.getLocalPort()+".");
		} catch (Throwable error) {
			SystemLog.error("Server error",error);
			System.exit(0);
		}
		
	}
	
	/**
	 * Errors while stopping are swallowed, so callers get no signal that shutdown failed.
	 */
	public static void stop() {
		
		try {
			server.stop();
		} catch (Throwable error) {
		}		
	}
	
	
	public static class IdeServlet extends WebSocketServlet {
		    @Override
		    public void configure(WebSocketServletFactory factory) {
		        factory.register(IdeSocket.class);
		        // Raises the text message size limit to 1000000 so large messages, such as init
		        // payloads carrying readme and changelog texts, pass the WebSocket policy.
		        factory.getPolicy().setMaxTextMessageSize(1000000);
		    }	    
		}
	
	public static class PartServlet extends WebSocketServlet {
	    @Override
	    public void configure(WebSocketServletFactory factory) {
	        factory.register(PartSocket.class);
	        factory.getPolicy().setMaxTextMessageSize(1000000);
	    }	    
	}	
	
	/**
	 * Base socket shared by both endpoints; the channel is created inside a main-thread task, so
	 * the text and close handlers also run on the main thread before they touch it.
	 */
	public static class EventSocket extends WebSocketAdapter {
		
		ServerChannel channel;
		
		@Override
		public void onWebSocketConnect(Session session) {
			super.onWebSocketConnect(session);
			
			Actives.runInMain((progress) -> {
				channel = new ServerChannel(session);
				        
				initSession(channel);
				SystemLog.info(getClass().getSimpleName()+" connected: "+session); 
			});
		}
		
		/**
		 * Hook called once per connection on the main thread right after the channel exists; the
		 * base does nothing, subclasses attach their endpoints to the channel here.
		 */
		void initSession(TextChannel channel) {
		}
		
		@Override
		public void onWebSocketText(String message) {
			super.onWebSocketText(message);

			Actives.runInMain((progress) -> {
				// Keep-alive "ping" messages are dropped here and never reach the channel.
				if ("ping".equals(message))
					return;
				channel.receiveText(message);
			});
		}
		@Override
		public void onWebSocketBinary(byte[] payload, int offset, int len) {
			super.onWebSocketBinary(payload, offset, len);
		}
		@Override
		public void onWebSocketClose(int statusCode, String reason) {
			super.onWebSocketClose(statusCode, reason);

			Actives.runInMain((progress) -> {
				SystemLog.info(getClass().getSimpleName()+" closed: ["+statusCode+"] "+reason);
				// Disposing the channel on close releases whatever the subclass attached to it in
				// initSession.
				channel.dispose();
			});
		}
		@Override
		public void onWebSocketError(Throwable cause) {
			super.onWebSocketError(cause);
			SystemLog.error(cause);
		}
		
	    /**
	     * Adapts TextChannel output to the Jetty session: outgoing text goes to the remote
	     * endpoint, null text is skipped and send errors are swallowed.
	     */
	    class ServerChannel extends TextChannel {
	    		    	
	    	private Session session;
	    	
	    	public ServerChannel(Session session) {
	    		this.session = session;
			}

	    	@Override
	    	protected void sendText(String text) {
	    		try {
	    			if (text!=null)
	    				session.getRemote().sendString(text);
	    		} catch (Throwable error) {
	    		}
	    	}
	    	
	    	@Override
	    	public void receiveText(String message) {
	    		super.receiveText(message);
	    	}

	    }
	}

	
	public static class PartSocket extends EventSocket {
		
		@Override
		public void onWebSocketConnect(Session session) {
			// Blocks the connecting Jetty thread in 100 ms steps; if the IDE connection never
			// completes "init", a part connection waits here indefinitely.
			while (!ideConnected) // wait for ide to be configured before parts can be created 
				Actives.sleep(100);
			super.onWebSocketConnect(session);
		}
		
		@Override
		void initSession(TextChannel channel) {
			new PTLK.CTLKProxy(channel,0);
			
			// Header, footer and toolbar composites live on the same channel and share the one
			// anchor listener below.
			TlkComposite header = new TlkComposite(-3, channel, 0);
			TlkComposite footer = new TlkComposite(-1, channel, 0);
			TlkComposite toolbar = new TlkComposite(-2, channel, 0);
			
			
			// Mode 0 is ignored; otherwise help anchors open the help browser with a help URL
			// built from the application name, and http anchors open the default browser; true is
			// returned in every case.
			ITlkControl.IAnchorSelectionListener anchorSelectionListener = (anchor,mode) -> {
				if (mode!=0) {
					if (HtmlText.isHelpAnchor(anchor))
						Ide.openHelpBrowser(IInformation.helpURL(anchor,Bundles.getApplicationName(),null));
					else if (HtmlText.isHttpAnchor(anchor))
						Ide.openDefaultBrowser(anchor);
				}
				return true;
			};
			
			header.onAnchorSelection(anchorSelectionListener);
			footer.onAnchorSelection(anchorSelectionListener);
			toolbar.onAnchorSelection(anchorSelectionListener);
			
			// One endpoint per part connection, holding the part, its HTML session and the last
			// dirty state sent to the client.
			new SimpleEndpoint(0,channel) {
				
				ITlkPart part;
				HtmlPartSession session;
				boolean dirty=false;
				
				@Override
				public void chReceive(int cat, String cmd, Object body) {
					
					if (Utils.equals(cmd, "init")) {

						// Body layout is id, name, then file paths from index 2 until the first
						// empty entry; for example [id, "", "a", "b", ""] yields elements a and b
						// and, because the name is empty, the id is used as the name.
						String id = Messages.s0(body);
						String name = Messages.s1(body);
						
						List<String> elements = new ArrayList<>();
						
						while (true) {
							String pathN= Messages.sn(body,elements.size()+2);
							if (Utils.isEmpty(pathN))
								break;
							elements.add(pathN);
						}
						
						part = createPart(id,Utils.isEmpty(name)?id:name,null,elements);
					} else if (Utils.equals(cmd, "Activation")) {
						boolean b0= Messages.t0(body);
						// Activation changes are broadcast to every valid registered part, each
						// told which part changed and whether it is now active.
						if (part!=null && part.isValid())
							for (ITlkPart p:(Collection<ITlkPart>)(Collection)ITlkPart.parts.values())
								if (p.isValid())
									p.activationChanged(part,b0);
					} else if (Utils.equals(cmd, "Visibility")) {
						boolean b0= Messages.t0(body);
						if (part!=null && part.isValid())
							part.visibilityChanged(b0);
					} else if (Utils.equals(cmd, "Save")) {
						// Replies on "#" with the request number from field 0: true once the save
						// callback runs, or false at once when the part is not a valid editor,
						// cannot save or the save is not started.
						boolean executed=false;
						if (part instanceof ITlkEditor) {
							if (part.isValid()) {
								if (((ITlkEditor) part).canSave())
									executed = ((ITlkEditor) part).save((doc) -> {
										dirty = false;
										chSend("#", Messages.i0(body), true);
									});							
							}
						}
						if (!executed)
							chSend("#", Messages.i0(body), false);
					} else if (Utils.equals(cmd, "SaveAs")) {
						boolean executed=false;
						if (part instanceof ITlkEditor) {
							if (part.isValid()) {
								// Field 1 is a file URI; a missing file is created first, and the
								// save proceeds only if the resulting element is a document.
								URI uri = URI.create(Messages.s1(body));
								File file = new File(uri);
								if (!file.exists())
									try {
										// A failed creation is ignored here; the exists() check
										// that follows decides whether the save continues.
										file.createNewFile();
									} catch (IOException error) {
									}
								if (file.exists()) {
									IElement element = Elements.getElement(file);
									if (element.isDocument())	
										executed = ((ITlkEditor) part).saveAs(element.asDocument(),(doc) -> {
											chSend("#", Messages.i0(body), true);
										});							
								}
							
							}
						}
						if (!executed)
							chSend("#", Messages.i0(body), false);
					}
					else if (Utils.equals(cmd, "Revert")) {
						// Same reply scheme as Save: the callback clears the dirty flag and
						// answers true, otherwise false is sent immediately.
						boolean executed=false;
						if (part instanceof ITlkEditor) {
							if (part.isValid())
								executed = ((ITlkEditor) part).revert((doc) -> {
									dirty = false;
									chSend("#", Messages.i0(body), true);
								});							
						}
						if (!executed)
							chSend("#", Messages.i0(body), false);
					} else if (Utils.equals(cmd, "Ask")) {
						// Field 1 is the question and field 2 the options; the part's answer is
						// sent back under the request number, or an empty string when there is no
						// part or it does not take the question.
						boolean executed=false;
						String question = Messages.s1(body);
						Object options = Messages.x2(body);
						if (part!=null)
							executed = part.ask(question, options, (answer) -> {
								dirty = false;
								chSend("#", Messages.i0(body), answer);
							});							
						if (!executed)
							chSend("#", Messages.i0(body), "");
					} else if (Utils.equals(cmd, "Dispose")) {
						if (part!=null)
							part.dispose();
					}
					else
						super.chReceive(cat,cmd, body);
				}

				// Builds the HTML part session for the id and reads its part; editors resolve each
				// path to an element, and open only if create() succeeds, while dialogs open with
				// all elements at once.
				private ITlkPart createPart(String id, String name, String title, List<String> elements) {
					session = new HtmlPartSession(id, name, channel) {
						
						// Sends "Dirty" only when the editor's dirty state differs from the last
						// one sent, updating the stored flag in the same step, so repeated
						// modifications produce one message per change.
						@Override
						public void elementModified() {
							if ( ((ITlkEditor)part).isDirty() != dirty ) {
								chSend("Dirty", dirty=((ITlkEditor)part).isDirty());
							}
						}
					};
					
					ITlkPart part = session.getPart();
					if (part instanceof ITlkEditor) {
						IElement[] ee = new IElement[elements.size()];
						for (int i=0;i<elements.size();i++) 
							ee[i] = Elements.getElement(elements.get(i));
						if (((ITlkEditor)part).create())
							((ITlkEditor)part).open(title,ee);
					} else if (part instanceof ITlkDialog)
						((ITlkDialog) part).open(Elements.getElements(elements.toArray()), null);
					return part ;
				}
				
				@Override
				public void dispose() {
					super.dispose();
					if (part!=null)
						part.dispose();
				}

			};
		}
		
	
	}


	public static class IdeSocket extends EventSocket {
		
		@Override
		public void onWebSocketConnect(Session session) {
			super.onWebSocketConnect(session);
		}
		@Override
		public void onWebSocketClose(int statusCode, String reason) {
			// Losing the IDE connection ends the whole process, scheduled on the main thread after
			// the base close handling.
			super.onWebSocketClose(statusCode, reason);
			
			Actives.runInMain((progress) -> {
				System.exit(0);
			});
		}

		@Override
		void initSession(TextChannel channel) {
			
			// The IDE, file-system and assist servers are bound to this channel before the
			// endpoint, so each can register on it.
			HtmlIde ide = new HtmlIde(channel,0);
			
			ElementFsServer fsServer = new ElementFsServer(channel);
			AssistServer assistServer = new AssistServer(channel);
			
			
			new SimpleEndpoint(0,channel) {

				@Override
				public void chReceive(int cat, String cmd, Object body) {
					
					if (Utils.equals(cmd, "init")) {
						// Init body layout: field 0 preference JSON, 1 local URI, 2 workspace URI,
						// 3 global URI, 4 about text, 5 imprint, 6 readme, 7 changelog.
						Object preferences = Messages.x0(body);
						
						URI local = URI.create(Messages.s1(body));
						URI workspace = URI.create(Messages.s2(body));
						URI global = URI.create(Messages.s3(body));
						
						String about = Messages.s4(body);
						String bundleAbout = Bundles.getBundleAbout("de.brariro.impulse.html.backend");
						
						// The client's about text and this bundle's about text are joined with a
						// horizontal rule and stored in the registry.
						String finalAbout = HtmlText.combineTextHR(about,bundleAbout);
						
						Registry.texts.add("de.brariro.impulse.html.backend.about",finalAbout);  
						Registry.texts.add("de.brariro.impulse.platform.imprint",Messages.s5(body));
						String readme =  Messages.sn(body,6);
						Registry.texts.add("de.brariro.impulse.platform.readme",readme);
						String changeLog =  Messages.sn(body,7);
						Registry.texts.add("de.brariro.impulse.platform.changelog",changeLog);
						
						
						try {
							// The local folder becomes the local preferences root, its .hints
							// subfolder the hint root, and its .files subfolder the hint root of
							// the file provider; creation failures are only logged.
							if (local!=null) {
								File localFolder = new File(local.getPath());
								localFolder.mkdirs();
								if (!localFolder.exists()) SystemLog.error("Could not create directory: "+localFolder);
								
								IElementProvider local_provider = Elements.providers.get("de.brariro.pattern.provider.localPreferences");
								if (local_provider instanceof AbstractFileElementProvider)
									((AbstractFileElementProvider)local_provider).setRoot(localFolder);
								SystemLog.info("Initialize local preferences: "+localFolder);
								
								File localHintFolder = new File(localFolder,".hints");
								localHintFolder.mkdirs();
								if (!localHintFolder.exists()) SystemLog.error("Could not create directory: "+localHintFolder);

								if (local_provider instanceof AbstractFileElementProvider)
									((AbstractFileElementProvider)local_provider).setHintRoot(localHintFolder);
								SystemLog.info("Initialie preference hints: "+localHintFolder);


								IElementProvider file_provider = Elements.providers.get("de.brariro.pattern.provider.file");
								File fileFolder = new File(localFolder,".files");
								fileFolder.mkdirs();
								if (!fileFolder.exists()) SystemLog.error("Could not create directory: "+fileFolder);
								if (file_provider instanceof AbstractFileElementProvider)
									((AbstractFileElementProvider)file_provider).setHintRoot(fileFolder);
								SystemLog.info("Initialie file hints: "+fileFolder);

								
								IElementProvider workspace_provider = Elements.providers.get("de.brariro.pattern.provider.workspacePreferences");
								// The workspace preferences provider gets the same .files folder
								// under the local folder as its hint root.
								File workspaceHintFolder = new File(localFolder,".files");
								workspaceHintFolder.mkdirs();
								if (!workspaceHintFolder.exists()) SystemLog.error("Could not create directory: "+workspaceHintFolder);
								if (workspace_provider instanceof AbstractFileElementProvider)
									((AbstractFileElementProvider)workspace_provider).setHintRoot(workspaceHintFolder);
								SystemLog.info("Initialie workspace preference hints: "+fileFolder);
							}
							
							// The global folder becomes the global preferences root, with its
							// .hints subfolder as hint root.
							if (global!=null) {
								File globalFolder = new File(global.getPath());
								globalFolder.mkdirs();
								if (!globalFolder.exists()) SystemLog.error("Could not create directory: "+globalFolder);

								IElementProvider global_provider = Elements.providers.get("de.brariro.pattern.provider.globalPreferences");

								if (global_provider instanceof AbstractFileElementProvider)
									((AbstractFileElementProvider)global_provider).setRoot(globalFolder);
								SystemLog.info("Initialie global preferences: "+globalFolder);

								
								File globalHintFolder = new File(globalFolder,".hints");
								globalHintFolder.mkdirs();
								if (!globalHintFolder.exists()) SystemLog.error("Could not create directory: "+globalHintFolder);

								if (global_provider instanceof AbstractFileElementProvider)
									((AbstractFileElementProvider)global_provider).setHintRoot(globalHintFolder);
								SystemLog.info("Initialie global preference hints: "+globalHintFolder);

							}

							if (workspace!=null) {
								File workspaceFolder = new File(workspace.getPath());
								workspaceFolder.mkdirs();
								if (!workspaceFolder.exists()) SystemLog.error("Could not create directory: "+workspaceFolder);

								IElementProvider workspace_provider = Elements.providers.get("de.brariro.pattern.provider.workspacePreferences");
								if (workspace_provider instanceof AbstractFileElementProvider)
									((AbstractFileElementProvider)workspace_provider).setRoot(workspaceFolder);
								SystemLog.info("Initialie workspace preferences: "+workspaceFolder);
							}
							
							
							// Each top-level key of the preference JSON names a scope, initialised
							// with the value stored under that key.
							Json.forEachKey(preferences, scope -> {
								Preferences.initScope(scope, Json.get(preferences, 0, scope));
								SystemLog.info("Set preference scope:",scope,scope,Preferences.scopePath(scope,0));
							});
							
						} catch (Throwable error) {
							SystemLog.error(error);
						}
							
						// ideConnected is set only after the console, hook and IDE instance are
						// registered, so waiting part connections never see a half-initialised
						// IDE.
						Ide.registerConsole(Ide.DEFAULT_CONSOLE, Ide.DEFAULT_CONSOLE);
						Hooks.set(IIde.class, ide);
						Ide.setInstance(ide);
						
						ideConnected=true; 
					} else if (Utils.equals(cmd, "execute")) {
						// Field 0 is the job label, 1 the expression source and 2 the working
						// directory passed to evaluation.
						String label = Messages.s0(body);
						String text = Messages.s1(body);
						String pwd = Messages.s2(body);
						Messages.i3(body);
						
						// The progress is started here and handed to Actives.run together with the
						// job; the job reports through its own progress argument.
						Progress progress = new  Progress(label);
						progress.start();
						Actives.run(new INamedExecutable() {
							
							@Override
							public String getLabel() {
								return label;
							}

							@Override
							public void execute(IProgress _progress) {
								
								long startTime = Utils.millies();
								// Output goes to the default console under the job label, with
								// every log level enabled and shown.
								ConfiguredConsoleStream renderConsoleStream = new ConfiguredConsoleStream(Ide.DEFAULT_CONSOLE, label, (ConfiguredConsoleStream.LOG_ENABLE_ANY | ConfiguredConsoleStream.LOG_SHOW_ANY));
								renderConsoleStream.info("Start expression");
								try {
									// The expression is parsed with declared names p, console and
									// pwd, then evaluated with the progress, the console stream
									// and pwd as arguments in that order; a non-null result is
									// printed.
									Object result = ((IExpression.Builder) new ISampleExpression.Builder("p","console","pwd")).parse(text).eval(_progress,renderConsoleStream,pwd);
									
									if (result!=null)
										renderConsoleStream.info("Expression result",result);
									
								} catch (IExpression.ExpressionException e) {
									renderConsoleStream.error(e.getFullMessage());
								}
								renderConsoleStream.info("Used time: ",Utils.millies()-startTime);
							}

							@Override
							public int getPriority() {
								return 0;
							}
						}, progress, true);
						
					} else
						super.chReceive(cat,cmd, body);
				}
		
				@Override
				public void dispose() {
					super.dispose();
				}
			};
			
		}
		
	} 
	
	
}
