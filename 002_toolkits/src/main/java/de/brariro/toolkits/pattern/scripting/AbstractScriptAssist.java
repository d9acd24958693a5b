/*
 * Builds code-completion proposals from a dotted path of names typed before the cursor. An inner
 * context collects symbols, each holding definitions sorted by source position that name classes
 * or class names. computeProposals resolves the first path segment through these symbols at the
 * cursor. It then walks the later segments by reflection over public methods, fields, nested
 * classes, enum constants and array elements, and hands the matches for the last segment to a
 * listener. A subclass must set context before proposals are computed, and doc providers
 * registered on the context supply the extra proposal info.
 */
package de.brariro.toolkits.pattern.scripting;

import de.brariro.toolkits.pattern.assist.IAssist;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractScriptAssist implements IAssist {

	/**
	 * Receives one proposal with its replacement range, new cursor position, image name, display
	 * text and extra info.
	 */
	public interface JsContentAssistGenerator {
		void add(String replacementString, int replacementOffset, int replacementLength, int cursorPosition,
				String image, String displayString, String additionalProposalInfo);
	}

	abstract class AbstractScriptAssistContext implements IScriptContextProvider.IScriptContextInterface{
		protected Map<String, Symbol> symbols = new HashMap<>();
		protected ClassLoader loader;
		protected String contextId;
		
		protected List<IScriptDocProvider> docProviders;

		/**
		 * The provider is called from this constructor, so it sees the object before any subclass
		 * constructor body has run.
		 */
		public AbstractScriptAssistContext(IScriptContextProvider provider, String id) {
			this.contextId = id;
			if (provider != null)
				provider.provideToScriptContext(this);
		}

		@Override
		public void addSymbol(String id, Class<?>... classes) {
			// Replaces any earlier symbol of the same id with a single non-class definition at
			// position 0, which getAt matches for any non-negative cursor.
			symbols.put(id, new Symbol(id, 0, false, classes));
		}

		@Override
		public void addClasses(Class<?>... classes) {
			for (Class<?> clazz : classes) {
				// Each class is stored under its simple name as a class symbol, so completion
				// after it lists static members. Two classes with the same simple name overwrite
				// each other.
				String id = clazz.getSimpleName();
				symbols.put(id, new Symbol(id, 0, true, clazz));
			}
		}

		@Override
		public void setLoader(ClassLoader loader) {
			this.loader = loader;
		}
		
		@Override
		public String getContextId() {
			return contextId;
		}
		
		@Override
		public void addApi(String filename, String script) {
		}

		@Override
		public void setScript(String script, String language) {
		}

		@Override
		public void addDocProvider(IScriptDocProvider provider) {
			if (docProviders == null)
				docProviders = new ArrayList<>();
			docProviders.add(provider);
		}

		/**
		 * Unlike addSymbol, this keeps earlier definitions and inserts a new one by position. The
		 * interface is a class name, resolved later through other symbols or the loader.
		 */
		protected void add(String name, int pos, boolean isClass, String interfaceName) {
			Symbol symbol = symbols.get(name);
			if (symbol == null) {
				symbol = new Symbol(name);
				symbols.put(name, symbol);
			}
			symbol.add(pos, isClass, interfaceName);
		}

		// returns the documentation of the first provider that knows the element
		public String provide(Object element) {
			if (docProviders == null)
				return null;
			for (IScriptDocProvider provider : docProviders) {
				String doc = provider.provide(element);
				if (doc != null)
					return doc;
			}
			return null;
		}

		class Symbol {
			String name;
			private List<Definition> defintions = new ArrayList<>();

			Symbol(String name) {
				this.name = name;
			}

			Symbol(String name, int pos, boolean isClass, Object... interfaces) {
				this.name = name;
				defintions.add(new Definition(pos, isClass, interfaces));
			}

			void add(int pos, boolean isClass, Object... interfaces) {
				// The index ends up after the last definition with a smaller position, which keeps
				// the list sorted. Example: for positions 5 and 10, adding 10 gives index 1, so
				// the list becomes 5, new 10, old 10.
				int index = 0;
				for (int i = 0; i < defintions.size(); i++) {
					if (defintions.get(i).pos < pos)
						index = i + 1;
				}
				defintions.add(index, new Definition(pos, isClass, interfaces));
			}

			/**
			 * Scans the sorted list from its end and returns the definition with the greatest
			 * position not beyond the cursor, or null when every definition lies after it.
			 * Example: for positions 5 and 20, cursor 12 gives the definition at 5.
			 */
			Definition getAt(int pos) {
				for (int i = defintions.size() - 1; i >= 0; i--)
					if (defintions.get(i).pos <= pos)
						return defintions.get(i);
				return null;
			}

			/**
			 * Class entries are taken as they are. A string entry adds the interfaces of a symbol
			 * of that name if it is a class at the cursor, and it also adds the class loaded by
			 * that name through the loader; a failure to load adds nothing.
			 */
			Set<Class<?>> getInterfacesAt(int pos) {
				Definition def = getAt(pos);
				Set<Class<?>> set = new HashSet<>();
				if (def != null)
					for (Object inter : def.interfaces) {
						if (inter instanceof Class)
							set.add((Class<?>) inter);
						else if (inter instanceof String) {
							boolean found = false;
							if (AbstractScriptAssist.this.context.symbols.containsKey(inter)) {
								Symbol child = AbstractScriptAssist.this.context.symbols.get(inter);
								if (child.isClassAt(pos)) {
									set.addAll(child.getInterfacesAt(pos));
								}
							}
							try {
								set.add(Class.forName((String) inter, true, loader));
								found = true;
							} catch (Throwable t) {
							}
						}
					}
				return set;
			}

			/**
			 * Same search as getAt, but this returns the definition's class flag, and false when
			 * no definition precedes the cursor.
			 */
			Boolean isClassAt(int pos) {
				for (int i = defintions.size() - 1; i >= 0; i--)
					if (defintions.get(i).pos <= pos)
						return defintions.get(i).isClass;
				return false;
			}

			class Definition {
				int pos;
				Object[] interfaces;
				boolean isClass;

				public Definition(int i, boolean isClass, Object[] classes) {
					this.pos = i;
					this.interfaces = classes;
					this.isClass = isClass;
				}
			}
		}
	}

	/**
	 * Must be set before computeProposals runs, because that method reads its symbols directly.
	 */
	protected AbstractScriptAssistContext context;
	protected String script;

	public AbstractScriptAssist(String script) {
		this.script = script;
	}


	/**
	 * pathes holds the dotted segments, the last being the partial name at the cursor, for example
	 * ["list", "si"]. contextClasses and isStatic carry the types reached so far from one segment
	 * to the next.
	 */
	protected void computeProposals(List<String> pathes, int cursorPosition, int prefixLength, CompletionsListener generator) {
		Set<Class<?>> contextClasses = null;
		boolean isStatic = false;
		
		int i = 0;
		for (String name : pathes) {
			boolean first = i == 0;
			boolean last = i == pathes.size() - 1;
			i++;

			if (first) {
				// A known leading symbol sets the starting types and whether members are read
				// statically. A class added through addClasses therefore offers its static
				// members.
				if (!last && context.symbols.containsKey(name)) {
					AbstractScriptAssistContext.Symbol symbol = context.symbols.get(name);
					contextClasses = symbol.getInterfacesAt(cursorPosition);
					isStatic = symbol.isClassAt(cursorPosition);
				} else if (last) {
					// A lone segment lists every symbol whose name starts with it, joining the
					// docs of its interfaces. The typed prefix is replaced: with cursor 30 and
					// prefix "li", replacement starts at 28 and covers 2 characters. An unknown
					// leading segment that is not the last one ends the walk with no proposals.
					for (String key : context.symbols.keySet()) {
						if (key.startsWith(name)) {
							AbstractScriptAssistContext.Symbol symbol = context.symbols.get(key);
							if (symbol != null) {
								StringBuilder cl = new StringBuilder();
								symbol.getInterfacesAt(cursorPosition).forEach(f -> {
									String doc = context.provide(f);
									if (doc != null)
										cl.append(doc);
								});
								generator.handle(key, cursorPosition - name.length(), name.length(),
										key.length(), null, key, cl.toString());
							}
						}
					}
					break;
				} else
					break;
			} else {
				// When no type has been reached, later segments yield nothing.
				if (contextClasses == null || contextClasses.isEmpty())
					return;
				// Each candidate is {label, kind, target}. Methods are labelled with their
				// parameter count, such as "get(1)", so overloads with different counts stay
				// apart.
				List<Object[]> list = new ArrayList<>();
				boolean isObject = false;
				for (Class<?> clazz : contextClasses) {
					// The last class in the set alone decides whether Object's members are added
					// below.
					isObject = !clazz.isPrimitive();
					// Arrays offer a "[1]" entry whose target is the component type, so a later
					// segment continues with the element type.
					if(clazz.isArray() && clazz.getComponentType()!=null) 
						list.add(new Object[] {"[1]",Array.class, clazz.getComponentType()});
					// Only members whose static-ness matches the mode are listed: instance members
					// after an object, static ones after a class.
					for (Method method : clazz.getMethods())
						if (isStatic == Modifier.isStatic(method.getModifiers()))
							list.add(new Object[] { method.getName() + "(" + method.getParameterTypes().length + ")",
									Method.class, method });

					for (Field field : clazz.getFields())
						if (isStatic == Modifier.isStatic(field.getModifiers()))
							list.add(new Object[] { field.getName(), Field.class, field });
					// In static mode, nested classes and enum constants are added as well, and
					// each constant is labelled by its String value.
					if (isStatic) {
						for (Class<?> c : clazz.getClasses())
							list.add(new Object[] { c.getSimpleName(), Class.class, c });
						Object[] enumConstants = clazz.getEnumConstants();
						if (enumConstants != null)
							for (int k = 0; k < Array.getLength(enumConstants); k++) {
								Object constant = Array.get(enumConstants, k);
								list.add(new Object[] { String.valueOf(constant), Enumeration.class, constant });
							}
					}
				}

				// Object's public methods and fields are added whatever the static mode.
				if (isObject) {
					for (Method method : Object.class.getMethods())
						list.add(new Object[]{method.getName() + "(" + method.getParameterTypes().length + ")",
								Method.class, method});

					for (Field field : Object.class.getFields())
						list.add(new Object[] { field.getName(), Field.class, field });
				}

				if (last) {
					Set<String> uniques = new HashSet<>();
					for (Object[] e : list) {
						// Only labels that start with the typed prefix are kept; an empty prefix
						// keeps all of them.
						if (!name.isEmpty() && !((String) e[0]).startsWith(name))
							continue;
						String insert = "";
						String image = null;
						String info = null;
						String display = "";
						Object type = e[1];
						Object target = e[2];

						if (type == Method.class && target instanceof Method) {
							Method method = (Method) target;
							// Builds placeholder argument names from each parameter type, using
							// "an" before a vowel. For (int, String) returning void, the insert is
							// "foo( anInt, aString)" and the display is "foo(int,String) : void".
							String m = method.getName() + "(";
							String documentation = m;
							for (Class<?> param : method.getParameterTypes()) {
								String paramName = param.getSimpleName();
								char y = paramName.toLowerCase().charAt(0);
								if (y == 'a' || y == 'i' || y == 'o' || y == 'u' || y == 'e')
									m = m + " an" + paramName.toUpperCase().charAt(0);
								else
									m = m + " a" + paramName.toUpperCase().charAt(0);
								m = m + param.getSimpleName().substring(1) + ",";
								documentation = documentation + param.getSimpleName() + ",";
							}
							if (m.endsWith(",")) {
								m = m.substring(0, m.length() - 1);
								documentation = documentation.substring(0, documentation.length() - 1);
							}
							insert = m + ")";
							documentation = documentation + ")";
							documentation = documentation + " : " + method.getReturnType().getSimpleName();
							image = "Method";
							info = context.provide(method);
							display = documentation;
						} else if (type == Field.class && target instanceof Field) {
							Field field = (Field) target;
							insert = field.getName();
							image = "Field";
							info = context.provide(field);
							display = insert;
						} else if (type == Class.class && target instanceof Class) {
							Class clazz = (Class) target;
							display = insert = clazz.getSimpleName();
							image = "Class";
							info = context.provide(clazz);
						} else if (type == Array.class && target instanceof Class) {
							Class clazz = (Class) target;
							display = insert = clazz.getSimpleName();
							image = "Class";
							info = context.provide(clazz);
						}  else if (type == Enumeration.class && target.getClass().isEnum()) {
							display = insert = String.valueOf(target);
							image = "Enumeration";
						}
						// Proposals with equal insert text are sent once, and the first in list
						// order wins.
						if (!uniques.contains(insert)) {
							generator.handle(insert, cursorPosition - name.length(), name.length(),
									insert.length(), image, display, info);
							uniques.add(insert);
						}
					}
					break;
				} else {
					// For an inner segment, the types reached are replaced by those of every
					// candidate whose label equals the segment exactly, so a method segment must
					// carry its count, as in "get(1)". With no match the set stays empty and the
					// next segment returns.
					contextClasses.clear();
					for (Object[] e : list) {
						if (e[0].equals(name)) {
							Object type = e[1];
							Object target = e[2];
							if (type == Method.class && target instanceof Method) {
								Method m = (Method) target;
								Class<?> returnType = m.getReturnType();
								contextClasses.add(returnType);
								// A method or field of type Class switches to static members. A
								// nested class entry always does, and an enum constant never does.
								isStatic = returnType.equals(Class.class);
							} else if (type == Field.class && target instanceof Field) {
								Field f = (Field) target;
								Class<?> fieldClass = f.getType();
								contextClasses.add(fieldClass);
								isStatic = fieldClass.equals(Class.class);
							} else if (type == Class.class && target instanceof Class) {
								Class<?> targetClass = (Class<?>) target;
								contextClasses.add(targetClass);
								isStatic = true;
							} else if (type == Array.class && target instanceof Class) {
								Class<?> targetClass = (Class<?>) target;
								contextClasses.add(targetClass);
								isStatic = targetClass.equals(Class.class);
							} else if (type == Enumeration.class && target.getClass().isEnum()) {
								contextClasses.add(target.getClass());
								isStatic = false;
							}
						}
					}
				}
			}
		}
	}

}
