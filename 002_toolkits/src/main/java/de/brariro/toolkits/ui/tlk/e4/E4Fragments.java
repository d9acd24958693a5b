/*
 * Indexes the XML documents of all E4 model fragments known to the registry superclass into lookup
 * maps once, during construction, and then answers requests for parts, menus, toolbars, command
 * details and key bindings by walking those indexed DOM elements and reporting the results to
 * listener callbacks. Elements refer to each other by xmi:id; a reference with no local element
 * falls back to the imports map, which yields an elementId directly. Attributes whose text starts
 * with "%" are replaced in the DOM itself from the fragment bundle's i18n resource bundle, so
 * every later read sees the translated text. The two static parse helpers split a URI into a
 * bundle name and a remainder and pass both to a callback.
 */
package de.brariro.toolkits.ui.tlk.e4;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.bundles.Bundles;
import de.brariro.toolkits.pattern.registry.IRegistry;
import de.brariro.toolkits.pattern.registry.RegisteredObjects;
import de.brariro.toolkits.pattern.systemLog.SystemLog;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.xml.DomUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.osgi.framework.Bundle;
import org.osgi.framework.wiring.BundleWiring;
import org.w3c.dom.Element;

public class E4Fragments extends RegisteredObjects<E4Fragment> {

	/**
	 * Created eagerly when the class loads. map() runs only from the constructor, so only
	 * fragments returned by getAll() at that moment are ever indexed.
	 */
	public static E4Fragments instance = new E4Fragments();

	/**
	 * Maps an import's xmi:id to its elementId. Every xmi:id reference (command, binding context)
	 * falls back to this map when no local element matches.
	 */
	protected Map<String, String> importsByXmiId = new HashMap<>();
	
	/**
	 * Part descriptor elements keyed by elementId; read only by createPart.
	 */
	protected Map<String, Element> descriptorsByElementId = new HashMap<>();
	
	// maps root.../commands
	protected Map<String, Element> commandsByElementId = new HashMap<>();
	/**
	 * The same command elements keyed by xmi:id, because items and bindings refer to commands
	 * through their "command" attribute, which holds an xmi:id.
	 */
	protected Map<String, Element> commandsByXmiId = new HashMap<>();
	
	// maps root.../handlers
	protected Map<String, Element> handlersByElementId = new HashMap<>();
	/**
	 * Keyed by the handler's command attribute, so a later handler for the same command replaces
	 * an earlier one.
	 */
	protected Map<String, Element> handlersByCommandXmiId = new HashMap<>();
	
	// maps root.../menuContributions
	protected Map<String, Element> menuContributionsByElementId = new HashMap<>();
	/**
	 * Contributions grouped by parentId in the order map() meets them; createMenu merges each
	 * entry's children into the menu with that id.
	 */
	protected Map<String, List<Element>> menuContributionsByParentId = new HashMap<>();
	
	// maps root.../toolBarContributions
	protected Map<String, Element> toolBarContributionsByElementId = new HashMap<>();
	/**
	 * Toolbar contributions grouped by parentId in indexing order; createToolBar concatenates
	 * their children.
	 */
	protected Map<String, List<Element>> toolBarContributionsByParentId = new HashMap<>();
	
	// maps rootContext
	protected Map<String, Element> contextByElementId = new HashMap<>();
	/**
	 * Keyed by xmi:id to resolve a descriptor's bindingContexts list and a binding table's
	 * bindingContext reference.
	 */
	protected Map<String, Element> contextByXmiId = new HashMap<>();

	// maps bindingTables
	protected Map<String, Element> bindingTablesByElementId = new HashMap<>();
	/**
	 * Binding tables grouped by the elementId of their resolved context. A table whose context
	 * resolves neither locally nor through imports is not added here.
	 */
	protected Map<String, List<Element>> bindingTablesByContextElementId = new HashMap<>();
	
	
	public E4Fragments() {
		super("org.eclipse.e4.workbench.model",true,false);
		// All indexing and localization happen here; every other method only reads the maps.
		map();
	}
	
	@Override
	public E4Fragment createObject(IRegistry registry) {
		return new E4Fragment();
	}
	
	public void createPart(String partId, PartGeneratorListener listener ) {
		Element element = descriptorsByElementId.get(partId);
		if ( element != null ) {
			Class<ITlkPart> partClass = null;
			Element child = DomUtils.findElement(element.getOwnerDocument(), element, "properties", "key","partURI");
			if ( child != null ) {
				partClass = parseBundleClass(child.getAttribute("value"),(bundle,className) -> {
					try {
						Bundle b = Bundles.getBundle(bundle);
						if ( b != null ) return (Class<ITlkPart>) b.loadClass(className);
						else return (Class<ITlkPart>) Class.forName(className);		
					} catch (ClassNotFoundException e) {
						SystemLog.log(e);
					}
					return null;
				});
			}
			// DOM getAttribute returns "" for a missing attribute, so label, iconURI and tooltip
			// are never null here.
			String label = element.getAttribute("label");
			String iconURI = element.getAttribute("iconURI");
			String tooltip = element.getAttribute("tooltip");
			String menuId = null;
			child = DomUtils.findElement(element.getOwnerDocument(), element, "menus");
			if ( child != null ) {
				menuId = child.getAttribute("elementId");
			}
			String toolBarId = null;
			child = DomUtils.findElement(element.getOwnerDocument(), element, "toolbar");
			if ( child != null ) {
				toolBarId = child.getAttribute("elementId");
			}
			List<String> contextIds = new ArrayList<>();
			// Holds space-separated xmi:ids. Each is resolved to an elementId through local
			// contexts first, then imports. Ids that resolve to nothing are dropped.
			String bindingContexts = element.getAttribute("bindingContexts");
			if ( bindingContexts != null ) {
				String splitted[] = bindingContexts.split(" ");
				for( String s:splitted) {
					Element contextElement = contextByXmiId.get(s);
					String contexId = contextElement!=null?contextElement.getAttribute("elementId"):importsByXmiId.get(s);
					if ( contexId != null ) {
						contextIds.add( contexId );
					}
				}
			}
			
			if ( listener != null ) listener.createPart(partClass, label, iconURI, tooltip, menuId, toolBarId, contextIds.toArray( new String[contextIds.size()]));
		}
	}

	/**
	 * Starts from the children of the contribution whose elementId is baseId, then merges in every
	 * contribution whose parentId is menuId. An empty menuId falls back to baseId, so a base
	 * contribution can also collect contributions aimed at itself.
	 */
	public void createMenu(String baseId, String menuId, String[] exclude, String[] bindingContextIds, ActionGeneratorListener listener ) {
		if ( Utils.isEmpty(menuId)) menuId = baseId;
		List<Element> menuItems = new ArrayList<>();
		Element base = menuContributionsByElementId.get(baseId);
		if ( base != null ) {
			Element children[] = DomUtils.findElements(base.getOwnerDocument(), base, "children", true);
			for( Element child:children ) {
				menuItems.add(child);
			}
		}
		List<Element> contributions = menuContributionsByParentId.get(menuId);
		if ( contributions != null) {
			for( Element anchor:contributions) {
				// -1 means append at the end; any other value is the index where this
				// contribution's children start.
				int insert = -1;
				String position = anchor.getAttribute("positionInParent");
				if ( !Utils.isEmpty(position)) {
					// Only the "endof=" prefix is removed; any other value is compared unchanged,
					// and if no item matches, insert stays -1 and the children are appended.
					position=position.replace("endof=", "");
					for( Element item:menuItems ) {
						// Example: items [A, B, Sep, C] and "endof=A". A is at 0, so insert
						// becomes 1. B is not a separator. Sep at 2 sets insert to 2 and stops the
						// scan, so the children land after B and before Sep. With no separator
						// after A, insert stays just after A.
						if ( insert == -1 && position.equals(item.getAttribute("elementId") )) {
							insert=menuItems.indexOf(item)+1;
						}
						else if ( insert != -1 && "menu:MenuSeparator".equals(item.getAttribute("xsi:type"))) {
							insert=menuItems.indexOf(item);
							break;
						}
					}
				}
				Element children[] = DomUtils.findElements(anchor.getOwnerDocument(), anchor, "children", true);
				for( Element child:children ) {
					if ( insert == -1 )
						menuItems.add(child);
					else menuItems.add(insert++,child);
				}
			}
		} 
		
		notifyMenuItems( menuItems, bindingContextIds, listener);
	}
	
	/**
	 * Reports the items in list order and recurses into submenus, always pairing enterMenu with
	 * leaveMenu around a submenu's children. An item with toBeRendered="false" is skipped together
	 * with its whole subtree. Unknown types are ignored. A missing xsi:type reads as "", which
	 * goes to default, so the switch never sees null.
	 */
	private void notifyMenuItems(List<Element> menuItems, String[] bindingContextIds, ActionGeneratorListener listener) {
		
		for( Element item:menuItems ) {
			String type = item.getAttribute("xsi:type");
			
			if ( "false".equals(item.getAttribute("toBeRendered") )) continue;
			
			switch (type) {
			case "menu:Menu": {
				String elementId = item.getAttribute("elementId");
				// hasAttribute turns a missing attribute into null instead of "", which lets the
				// command fallbacks below apply.
				String label  = (item.hasAttribute("label"))?item.getAttribute("label"):null;
				String iconURI = (item.hasAttribute("iconURI"))?item.getAttribute("iconURI"):null;
				String tooltip = (item.hasAttribute("tooltip"))?item.getAttribute("tooltip"):null;
				if (listener != null) listener.enterMenu(elementId,label,iconURI,tooltip);
				List<Element> childItems = new ArrayList<>();
				Element children[] = DomUtils.findElements(item.getOwnerDocument(), item, "children", true);
				if ( children != null ) {
					for( Element child:children ) {
						childItems.add(child);
					}
				}
				notifyMenuItems(childItems, bindingContextIds, listener);
				if (listener != null) listener.leaveMenu(elementId);
			} break;
			case "menu:MenuSeparator": {
				String elementId = item.getAttribute("elementId");
				if (listener != null) listener.createSeparator(elementId);
			} break;
			case "menu:DynamicMenuContribution": {
				String elementId = item.getAttribute("elementId");
				// The command id is the text after the first underscore, e.g. "menu_my.cmd" gives
				// "my.cmd". Without an underscore the whole elementId is used.
				int pos = elementId.indexOf('_');
				String commandId = (pos>=0)?elementId.substring(pos+1):elementId;
				if (listener != null) listener.createDynamicItem(elementId,commandId);
			} break;
			case "menu:HandledMenuItem": {
				String elementId = item.getAttribute("elementId");
				String label  = (item.hasAttribute("label"))?item.getAttribute("label"):null;
				String iconURI = (item.hasAttribute("iconURI"))?item.getAttribute("iconURI"):null;
				String tooltip = (item.hasAttribute("tooltip"))?item.getAttribute("tooltip"):null;
				
				// First looks for a command element in this index by xmi:id, then for an imported
				// command, which gives only its elementId.
				Element command = commandsByXmiId.get(item.getAttribute("command"));
				String commandId = (command!=null)?command.getAttribute("elementId"):importsByXmiId.get(item.getAttribute("command"));
				boolean toggle = "Check".equals(item.getAttribute("type"));
				String parameter1 = null;
				String parameter2 = null;

				// For an imported command, a command element indexed under the same elementId,
				// possibly from another fragment, still supplies label and tooltip defaults.
				if ( command == null && commandId != null ) {
					command = commandsByElementId.get(commandId);
				}
					
				if ( Utils.isEmpty(label) && command != null ) {
					// commandName was already localized by map(), so the fallback label is
					// translated too.
					label = command.getAttribute("commandName");
				}
				if ( Utils.isEmpty(tooltip) && command != null ) {
					tooltip = command.getAttribute("description");
				}
					
				// Only the two named parameters are recognized. If a name repeats, the last value
				// wins.
				Element[] parameters = DomUtils.findElements(item.getOwnerDocument(), item, "parameters", true);
				for( Element parameter:parameters ) {
					if ( "de.brariro.command.parameter.1".equals(parameter.getAttribute("name"))) {
						parameter1 = parameter.getAttribute("value");
					} 
					else if ( "de.brariro.command.parameter.2".equals(parameter.getAttribute("name"))) {
						parameter2 = parameter.getAttribute("value");
					} 
				}
					
				// Takes the key sequence of the first binding in the given contexts that matches
				// the command and both parameters.
				Element binding = getBinding(bindingContextIds,commandId, parameter1, parameter2)	;
				String sequence = (binding!=null)?binding.getAttribute("keySequence"):null;
					
				if (listener != null) listener.createHandledItem(elementId, label, iconURI, tooltip, toggle, commandId, parameter1, parameter2, sequence);
			} break;

			default:
				break;
			}
		}	
	}

	/**
	 * Concatenates the children of every contribution whose parentId is toolBarId, in indexing
	 * order; toolbars have no positionInParent handling. Hidden items are skipped, and types other
	 * than handled tool items and separators are ignored.
	 */
	public void createToolBar(String toolBarId, String[] bindingContextIds, ActionGeneratorListener listener ) {
		List<Element> elements = toolBarContributionsByParentId.get(toolBarId);
		List<Element> toolBarItems = new ArrayList<>();
		if ( elements != null) {
			for( Element element:elements ) {
				Element children[] = DomUtils.findElements(element.getOwnerDocument(), element, "children", true);
				for( Element child:children ) {
					toolBarItems.add(child);
				}
			}
		} 
		
		for( Element item:toolBarItems ) {
			if ( "false".equals(item.getAttribute("toBeRendered") )) continue;
			
			String type = item.getAttribute("xsi:type");
			switch (type) {
			case "menu:HandledToolItem": {
				String elementId = item.getAttribute("elementId");
				String label  = (item.hasAttribute("label"))?item.getAttribute("label"):null;
				String iconURI = (item.hasAttribute("iconURI"))?item.getAttribute("iconURI"):null;
				String tooltip = (item.hasAttribute("tooltip"))?item.getAttribute("tooltip"):null;
				
				Element command = commandsByXmiId.get(item.getAttribute("command"));
				String commandId = (command!=null)?command.getAttribute("elementId"):importsByXmiId.get(item.getAttribute("command"));
				boolean toggle = "Check".equals(item.getAttribute("type"));
				String parameter1 = null;
				String parameter2 = null;
				
				if ( command == null && commandId != null ) {
					command = commandsByElementId.get(commandId);
				}
					
				if ( Utils.isEmpty(label) && command != null ) {
					label = command.getAttribute("commandName");
				}
				if ( Utils.isEmpty(tooltip) && command != null ) {
					tooltip = command.getAttribute("description");
				}
				
				Element[] parameters = DomUtils.findElements(item.getOwnerDocument(), item, "parameters", true);
				for( Element parameter:parameters ) {
					if ( "de.brariro.command.parameter.1".equals(parameter.getAttribute("name"))) {
						parameter1 = parameter.getAttribute("value");
					} 
					else if ( "de.brariro.command.parameter.2".equals(parameter.getAttribute("name"))) {
						parameter2 = parameter.getAttribute("value");
					} 
				}			
					
				Element binding = getBinding(bindingContextIds,commandId, parameter1, parameter2)	;
				String sequence = (binding!=null)?binding.getAttribute("keySequence"):null;
				if (listener != null) listener.createHandledItem(elementId, label, iconURI, tooltip, toggle, commandId, parameter1, parameter2, sequence);
			
				// A tool item with a nested menu is reported first as a handled item, then as a
				// dropdown submenu. The submenu has null label, icon and tooltip, and its children
				// go through the menu code path.
				Element menu = DomUtils.findElement(item.getOwnerDocument(), item, "menu");
				if ( menu != null ) {
					elementId = item.getAttribute("elementId");
					if (listener != null) listener.enterMenu(elementId,null,null,null);
						
					List<Element> childItems = new ArrayList<>();
					Element children[] = DomUtils.findElements( menu.getOwnerDocument(), menu, "children", true);
					if ( children != null ) {
						for( Element child:children ) {
							childItems.add(child);
						}
					}
					notifyMenuItems(childItems, bindingContextIds, listener);
					if (listener != null) listener.leaveMenu(elementId);
				}
			} break;

			case "menu:ToolBarSeparator": {
				String elementId = item.getAttribute("elementId");
				if (listener != null) listener.createSeparator(elementId);
			} break;
			default:
				break;
			}
		}			
	}


	
	/**
	 * Looks the command up by elementId. No callback if the command is unknown or the listener is
	 * null.
	 */
	public void syncCommand(String commandId, CommandSyncListener listener) {
		Element command = commandsByElementId.get(commandId);
		if ( command != null && listener != null) {
			String elementId = command.getAttribute("elementId");
			String name = command.getAttribute("commandName");
			String description = command.getAttribute("description");
			listener.handle(elementId, name, description);	
		}
	}
	
	/**
	 * Emits one callback per binding in every table for the context, in table order. commandId is
	 * null when the binding's command reference resolves to nothing.
	 */
	public void createBindings(String bindingContextId, final BindingListener listener ) {
		if ( bindingContextId != null && listener != null ) {
			List<Element> elements = bindingTablesByContextElementId.get(bindingContextId);
			if ( elements != null) {
				for( Element element:elements ) {
					Element[] bindings = DomUtils.findElements( element.getOwnerDocument(),element, "bindings", true);
					for( Element binding:bindings) {
						String elementId = binding.getAttribute("elementId");
						String keySequence = binding.getAttribute("keySequence");
						Element command = commandsByXmiId.get(binding.getAttribute("command"));
						String commandId = (command!=null)?command.getAttribute("elementId"):importsByXmiId.get(binding.getAttribute("command"));
						String parameter1 = null;
						String parameter2 = null;
						
						Element[] parameters = DomUtils.findElements(binding.getOwnerDocument(), binding, "parameters", true);
						for( Element parameter:parameters ) {
							if ( "de.brariro.command.parameter.1".equals(parameter.getAttribute("name"))) {
								parameter1 = parameter.getAttribute("value");
							} 
							else if ( "de.brariro.command.parameter.2".equals(parameter.getAttribute("name"))) {
								parameter2 = parameter.getAttribute("value");
							} 
						}
						
						listener.handle(elementId, keySequence, commandId, parameter1, parameter2);
					}
				}
			}
		}
	}

	/**
	 * Searches the contexts in array order and returns the first binding whose resolved command id
	 * equals commandId and whose two parameters match by Utils.equals. A null commandId never
	 * matches because id.equals(null) is false. The binding DOM is rescanned on every call;
	 * nothing is cached.
	 */
	private Element getBinding(String[] bindingContextIds, String commandId, String parameter1, String parameter2) {
		if ( bindingContextIds != null) {
			for( String bindingContextId:bindingContextIds) {
				if ( bindingContextId != null) {
					List<Element> elements = bindingTablesByContextElementId.get(bindingContextId);
					if ( elements != null) {
						for( Element element:elements ) {
							Element[] bindings = DomUtils.findElements( element.getOwnerDocument(),element, "bindings", true);
							for( Element binding:bindings) {
								Element command = commandsByXmiId.get(binding.getAttribute("command"));
								String id = (command!=null)?command.getAttribute("elementId"):importsByXmiId.get(binding.getAttribute("command"));
								String p1 = null;
								String p2 = null;
								Element[] parameters = DomUtils.findElements( binding.getOwnerDocument(),binding, "parameters", true);
								for( Element parameter:parameters ) {
									if ( "de.brariro.command.parameter.1".equals(parameter.getAttribute("name"))) {
										p1 = parameter.getAttribute("value");
									} 
									else if ( "de.brariro.command.parameter.2".equals(parameter.getAttribute("name"))) {
										p2 = parameter.getAttribute("value");
									} 
								}			
								if ( id != null && id.equals(commandId) ) {
									if ( Utils.equals(p1, parameter1)) {
										if ( Utils.equals(p2, parameter2) ) {
											return binding;
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return null;
	}

	
	/**
	 * Processes each fragment that has a document in three steps: load its resource bundle, index
	 * imports, then index each "fragments" element by its featurename. Across fragments a later
	 * element with the same key replaces an earlier one in the single-valued maps.
	 */
	private void map() {
		for( E4Fragment fragment:this.getAll()) {
			if ( fragment.document != null ) {
				ResourceBundle resourcenBundle=  null;
				try {
					Bundle b = Bundles.getBundle(fragment.bundle);
					BundleWiring wiring = b.adapt(BundleWiring.class);
					ClassLoader loader = wiring.getClassLoader();
					// Any failure here, such as an unknown bundle, no wiring or a missing
					// i18n/i18n resource, is swallowed. resourcenBundle then stays null, and
					// localize() leaves this fragment's "%" texts unchanged.
					resourcenBundle = ResourceBundle.getBundle("i18n/i18n",Locale.getDefault(),loader );
				} catch (Throwable e) {
				}

				// Imports are indexed before the fragment features so that references can fall
				// back to them while the features are processed.
				Element[] elements =  DomUtils.findElements(fragment.document, null,"imports",true);
				for( Element element:elements) {
					importsByXmiId.put(element.getAttribute("xmi:id"), element.getAttribute("elementId"));
				}

				elements =  DomUtils.findElements(fragment.document, null,"fragments",true);
				for( Element element:elements) {
					String featureName = element.getAttribute("featurename");
					// A missing featurename reads as "" and is ignored by default.
					switch (featureName) {
					case "descriptors": { // id -> description element
						Element[] found = DomUtils.findElements(fragment.document, element,"elements",true);
						for( Element e:found) {
							descriptorsByElementId.put(e.getAttribute("elementId"), e);
						}
					} break;

					case "commands": { // id -> description element
						Element[] found = DomUtils.findElements(fragment.document, element,"elements",true);
						for( Element e:found) {
							commandsByElementId.put(e.getAttribute("elementId"), e);
							commandsByXmiId.put(e.getAttribute("xmi:id"), e);
							// Commands are localized here, so menu and toolbar items that borrow
							// commandName or description get translated text.
							localize(resourcenBundle, e,"commandName");
							localize(resourcenBundle, e,"description");
						}
					} break;
					
					case "handlers": { // id -> description element
						Element[] found = DomUtils.findElements(fragment.document, element,"elements",true);
						for( Element e:found) {
							handlersByElementId.put(e.getAttribute("elementId"), e);
							handlersByCommandXmiId.put(e.getAttribute("command"), e);
						}
					} break;

					case "toolBarContributions": { // parentId -> description element
						Element[] found = DomUtils.findElements(fragment.document, element,"elements",true);
						for( Element e:found) {
							toolBarContributionsByElementId.put(e.getAttribute("elementId"), e);
							String parentId = e.getAttribute("parentId");
							if ( !toolBarContributionsByParentId.containsKey(parentId)) {
								toolBarContributionsByParentId.put(parentId, new ArrayList<>());
							}
							toolBarContributionsByParentId.get(parentId).add(e);
							// Only label and tooltip of the contribution's children are localized;
							// menu items read these attributes later.
							Element children[] = DomUtils.findElements(e.getOwnerDocument(), e, "children", false);
							for( Element child:children ) {
								localize(resourcenBundle, child,"label");
								localize(resourcenBundle, child,"tooltip");
							}
						}
					} break;

					case "menuContributions": { // parentId -> description element
						Element[] found = DomUtils.findElements(fragment.document, element,"elements",true);
						for( Element e:found) {
							menuContributionsByElementId.put(e.getAttribute("elementId"), e);
							String parentId = e.getAttribute("parentId");
							if ( !menuContributionsByParentId.containsKey(parentId)) {
								menuContributionsByParentId.put(parentId, new ArrayList<>());
							}
							menuContributionsByParentId.get(parentId).add(e);
							Element children[] = DomUtils.findElements(e.getOwnerDocument(), e, "children", false);
							for( Element child:children ) {
								localize(resourcenBundle, child,"label");
								localize(resourcenBundle, child,"tooltip");
							}
						}
					} break;

					case "rootContext": { // id -> description element
						Element[] found = DomUtils.findElements(fragment.document, element,"elements",true);
						for( Element e:found) {
							contextByElementId.put(e.getAttribute("elementId"), e);
							contextByXmiId.put(e.getAttribute("xmi:id"), e);
						}
					} break;

					case "bindingTables": { // id -> description element
						Element[] found = DomUtils.findElements(fragment.document, element,"elements",true);
						for( Element e:found) {
							bindingTablesByElementId.put(e.getAttribute("elementId"), e);
							String bindingContextXmiId = e.getAttribute("bindingContext");
							// A binding table sees only contexts indexed before it. A rootContext
							// that comes later in document or fragment order is not found here,
							// and the lookup falls back to imports.
							Element contextElement = contextByXmiId.get(bindingContextXmiId);
							String bindingContextElementId = contextElement!=null?contextElement.getAttribute("elementId"):importsByXmiId.get(bindingContextXmiId);
							if ( bindingContextElementId != null ) {
								if ( !bindingTablesByContextElementId.containsKey(bindingContextElementId)) {
									bindingTablesByContextElementId.put(bindingContextElementId, new ArrayList<>());
								}
								bindingTablesByContextElementId.get(bindingContextElementId).add(e);
								
							}
						}
					} break;

					default:
						break;
					}
					
				}
			}
		}
	}
	
	/**
	 * Rewrites the attribute in place when it starts with "%". The key is the rest of the text,
	 * e.g. "%cmd.save" looks up "cmd.save". A missing key throws, the exception is caught, and the
	 * original value stays.
	 */
	private void localize(ResourceBundle resourcenBundle, Element element, String attribute) {
		if ( resourcenBundle != null ) {
			String value = element.getAttribute(attribute);
			if (value.startsWith("%") ) {
				try {
					String text = resourcenBundle.getString(value.substring(1));
					if ( text != null ) {
						element.setAttribute(attribute, text);
					}
				} catch (Throwable e) {
				}
			}
		}
	}
	
	/**
	 * Receives everything createPart resolved. partClass may be null, and contextIds holds only
	 * the contexts that resolved.
	 */
	public interface PartGeneratorListener {
		void createPart(Class<ITlkPart> partClass, String label, String iconURI, String tooltip, String menuId, String toolBarId, String[] contextIds);
	}
	
	public interface CommandSyncListener {
		void handle(String elementId, String commandName, String description);
	}

	public interface BindingListener {
		void handle(String elementId, String keySequence, String commandId, String parameter1, String parameter2);
	}
	
	/**
	 * Fed by createMenu and createToolBar in item order. Each enterMenu is matched by a leaveMenu
	 * with the same elementId after that submenu's items.
	 */
	public interface ActionGeneratorListener {
		void createSeparator(String elementId);
		void createHandledItem(String elementId, String label, String iconURI, String tooltip, boolean toggle, String commandId, String parameter1, String parameter2, String sequence);
		void createDynamicItem(String elementId, String commandId);
		void enterMenu(String elementId, String label, String iconURI, String tooltip);
		void leaveMenu(String elementId);
	}

	interface ParseIconURIListener<T>  {
		T handle(String plugin, String entry);
	}
	
	/**
	 * Example: "platform:/plugin/a.b/icons/x.png" calls the listener with "a.b" and "icons/x.png".
	 * Returns null without calling the listener if the prefix is absent or no slash follows the
	 * plugin name; otherwise returns the listener's result.
	 */
	public static <T> T parseIconURI( String iconUri, ParseIconURIListener<T> iconListener) {
		String head ="platform:/plugin/";
		if ( iconUri != null && iconUri.startsWith(head) ) {
			int pos = iconUri.indexOf("/",head.length());
			if ( pos != -1) {
				String plugin = iconUri.substring(head.length(), pos);
				String entry = iconUri.substring(pos+1);
				return iconListener.handle(plugin,entry);
			}			
		}
		return null;
	}
	
	interface ParseBundleClassListener<T>  {
		T handle( String plugin, String className);
	}
	
	public static <T> T parseBundleClass( String bundleClass, ParseBundleClassListener<T> bundleClassListener) {
		String head ="bundleclass://";
		if ( bundleClass != null && bundleClass.startsWith(head) ) {
			int pos = bundleClass.indexOf("/",head.length());
			if ( pos != -1) {
				String plugin = bundleClass.substring(head.length(), pos);
				String clazzName = bundleClass.substring(pos+1);
				return bundleClassListener.handle(plugin,clazzName);
			}			
		}
		return null;
	}
	

	
}
