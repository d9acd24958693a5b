/*
 * Gives editor support for one Java source text: completions, hover text, go-to-definition
 * offsets, reference ranges, import cleanup, reformatting and compiler diagnostics. The source can
 * also be compiled and loaded as a class. Assist takes the source and a bundle list from a
 * Context. Each cursor request first runs createCu, which turns the character offset into a line
 * and column, sets up a symbol solver and parses with limited error recovery. findNodeAt then
 * picks the smallest node under the cursor, and resolveSmart climbs from it to a declaration. The
 * parse results live in fields that every request overwrites, so each request works on the unit
 * and cursor left by its own createCu call.
 */
package de.brariro.toolkits.pattern.simpleJava;

import com.github.javaparser.ParserConfiguration;
import com.github.javaparser.Position;
import com.github.javaparser.StaticJavaParser;
import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.ImportDeclaration;
import com.github.javaparser.ast.Node;
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;
import com.github.javaparser.ast.body.VariableDeclarator;
import com.github.javaparser.ast.comments.BlockComment;
import com.github.javaparser.ast.comments.Comment;
import com.github.javaparser.ast.comments.JavadocComment;
import com.github.javaparser.ast.comments.LineComment;
import com.github.javaparser.ast.expr.AnnotationExpr;
import com.github.javaparser.ast.expr.FieldAccessExpr;
import com.github.javaparser.ast.expr.MethodCallExpr;
import com.github.javaparser.ast.expr.NameExpr;
import com.github.javaparser.ast.expr.ObjectCreationExpr;
import com.github.javaparser.ast.stmt.BlockStmt;
import com.github.javaparser.ast.type.ClassOrInterfaceType;
import com.github.javaparser.printer.DefaultPrettyPrinter;
import com.github.javaparser.resolution.Resolvable;
import com.github.javaparser.resolution.UnsolvedSymbolException;
import com.github.javaparser.resolution.declarations.ResolvedDeclaration;
import com.github.javaparser.resolution.declarations.ResolvedMethodDeclaration;
import com.github.javaparser.resolution.declarations.ResolvedTypeDeclaration;
import com.github.javaparser.resolution.declarations.ResolvedValueDeclaration;
import com.github.javaparser.resolution.types.ResolvedReferenceType;
import com.github.javaparser.resolution.types.ResolvedType;
import com.github.javaparser.symbolsolver.JavaSymbolSolver;
import com.github.javaparser.symbolsolver.javaparsermodel.JavaParserFacade;
import com.github.javaparser.symbolsolver.resolution.typesolvers.ClassLoaderTypeSolver;
import com.github.javaparser.symbolsolver.resolution.typesolvers.CombinedTypeSolver;
import com.github.javaparser.symbolsolver.resolution.typesolvers.ReflectionTypeSolver;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.assist.IAssist;
import de.brariro.toolkits.pattern.bundles.Bundles;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.utils.bundles.Activator;
import de.brariro.toolkits.utils.storage.TemporaryStorage;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.tools.Diagnostic;
import javax.tools.Diagnostic.Kind;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaCompiler.CompilationTask;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

public interface ISimpleJava {

	public final static String LANGUAGE = "java";

	/**
	 * A null provider gives an Assist with a null context, so the source comes only from impl and
	 * no bundle class loaders are added.
	 */
	public static IAssist createAssist(ContextProvider contextProvider, String impl)
	{
		return new Assist(contextProvider != null ? contextProvider.getJavaContext() :  null, impl);
	}

	
	/**
	 * Takes the class name from the first "public class Name" match, so "public class Foo extends
	 * Bar" gives "Foo". That name becomes both the source file name and the loaded class name. A
	 * text with no such match, for example one that only has "public final class X", returns null
	 * without compiling.
	 */
	public static Class<?> compileJavaClass(String code, String bundles, int timeout, IAssist.DiagnosticsListener listener) throws Throwable 
	{
		Pattern p = Pattern.compile("public\\s+class\\s+(\\w+)");
		Matcher m = p.matcher(code);
		if(m.find())
		{
			String name = m.group(1);
			return compileJavaClass(code, Utils.decommarize(bundles), name, timeout, listener);
		}
		return null;
	}

	/**
	 * Compiles the source with the system Java compiler. With a listener it only reports
	 * diagnostics and returns null. Without one it loads and returns the class named name. Any
	 * failure, including compile errors that leave no class file, yields null.
	 */
	public static Class<?> compileJavaClass(String code, String cp[], String name, int timeout, IAssist.DiagnosticsListener listener) {
		// The lock covers the whole sequence because every call clears and reuses the same
		// temporary JAVA folder. Two overlapping compiles would delete or overwrite each other's
		// sources and classes.
		synchronized (ISimpleJava.class) 
		{
			try 
			{
				// Package declarations are stripped so the class is compiled in the default
				// package. javac then writes name.class next to the source in the folder root,
				// where the class loader below looks it up by simple name.
				code = Pattern.compile("^\\s*package[^;]+;" , Pattern.MULTILINE).matcher(code).replaceAll("");

				// Clearing first stops classes from an earlier compile from being loaded when this
				// compile fails.
				TemporaryStorage.clearAll(TemporaryStorage.JAVA, null);
				File parent = TemporaryStorage.folder(TemporaryStorage.JAVA, null);
				File source = TemporaryStorage.write(TemporaryStorage.JAVA, null, name + ".java", code.getBytes(StandardCharsets.UTF_8));
				JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
				DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
				StandardJavaFileManager fileManager = compiler.getStandardFileManager(null, null, null);
				List<String> options = new ArrayList<String>();
				options.add("-classpath");
				// The class path always starts with the two fixed bundles, then one entry per
				// requested bundle, joined with ':'. For cp {"x"} it becomes
				// "<general>:<3rdparty>:<x>".
				String cpc = Bundles.getBundleClassPath("de.brariro.toolkits.general");
				cpc += ":" + Bundles.getBundleClassPath("de.brariro.toolkits.3rdparty");

				for (String entry : cp) 
					cpc += ":" + Bundles.getBundleClassPath(entry);
				options.add(cpc);
				// Verbose diagnostics make javac report the full reasons for a failed overload or
				// type match, not a short summary.
				options.add("-Xdiags:verbose");
				CompilationTask task = compiler.getTask(null, null, diagnostics, options, null, fileManager.getJavaFileObjectsFromFiles(Arrays.asList(source)));

				// The boolean result is ignored. Without a listener, success shows only through
				// whether Class.forName finds the class file.
				task.call();
				if (listener != null)
					for (Diagnostic<? extends JavaFileObject> diag : diagnostics.getDiagnostics()) {
						// Errors and any kind not listed below stay at level 4. Warnings map to 2,
						// and notes and OTHER map to 1.
						int level = 4;
						if (diag.getKind() == Kind.WARNING || diag.getKind() == Kind.MANDATORY_WARNING)
							level = 2;
						if (diag.getKind() == Kind.NOTE || diag.getKind() == Kind.OTHER)
							level = 1;
						listener.handle(level, diag.getMessage(null), (int)diag.getLineNumber()-1, (int)diag.getColumnNumber()-1, (int)(diag.getEndPosition()-diag.getStartPosition()));
					}
				// A listener means the call is only for diagnostics, so nothing is loaded even
				// when compilation succeeded.
				if (listener != null)
					return null;

				// The parent loader comes from the instance returned for
				// "de.brariro.impulse.base". Compiled code can therefore see that bundle's
				// classes.
				ClassLoader parentClassLoader = Activator.getInstance("de.brariro.impulse.base").getClass().getClassLoader();
				// The loader is rooted at the temporary folder, where name.class was written.
				URLClassLoader classLoader = URLClassLoader.newInstance(new URL[] { parent.toURI().toURL() }, parentClassLoader);
				// Passing true runs the class's static initializers while it loads.
				return Class.forName(name, true, classLoader);
			}
			catch (Throwable e) 
			{
				return null;
			}
		}
	}


	/**
	 * The editor assist for one source text. The requests share the parse state kept in the fields
	 * below.
	 */
	public static class Assist implements IAssist {

		Context context;
		String impl;
		/**
		 * Comma-separated bundle names. They are split with Utils.decommarize to add class loaders
		 * for symbol resolution and to extend the compile class path.
		 */
		String cp;


		/**
		 * An explicit impl takes precedence over the context's stored source. The bundle list
		 * always comes from the context.
		 */
		public Assist(Context context, String impl)
		{
			this.context = context;
			this.impl = impl != null ? impl : (context != null ? context.getJavaSource() : null);
			this.cp = context != null ? context.getJavaBundles() : null;
		}
		/**
		 * The 1-based cursor position that createCu computed most recently.
		 */
		int line = 1, column=1;
		/**
		 * The last successfully parsed unit. createCu does not clear it before parsing.
		 */
		CompilationUnit cu = null;
		CombinedTypeSolver typeSolver = null;
		JavaParserFacade javaParserFacade;
		Optional<Node> nodeAtCursor;
		/**
		 * Completion texts already sent in this request. provideMemberCompletions uses it to skip
		 * repeats, and provideCompletions resets it.
		 */
		Set<String> added;

		/**
		 * Parses impl for a request at offset. When ignore is true it applies at most two text
		 * patches at the cursor to get past the usual errors of half-typed code. It returns true
		 * once cu holds a unit and the facade is built on the same type solver.
		 */
		private boolean createCu(boolean ignore, int offset) {
            // Converts the character offset into the 1-based line and column that JavaParser
            // positions use. The counters are fields and are reset to 1 on each call.
            line = 1;
            column = 1;
            for (int i = 0; i < offset && i < impl.length(); i++) {
                char c = impl.charAt(i);
                if (c == '\n') {
                    line++;
                    column = 1;
                } else {
                    column++;
                }
            }

	        
	        // Initialize JavaParser components
	        typeSolver = new CombinedTypeSolver(new com.github.javaparser.resolution.TypeSolver[0]);
	        // The reflection solver resolves classes of the running JDK. Each bundle class loader
	        // added below covers one listed bundle.
	        typeSolver.add(new ReflectionTypeSolver());

	        // Add classloaders
			if(cp != null && !cp.isEmpty())
				for (String entry : Utils.decommarize(cp))
					try {
						// Entries with no activator instance, or that throw, are skipped one by
						// one, so one bad bundle name does not drop the others.
						Activator instance = Activator.getInstance(entry);
						if(instance == null)
							continue;
						ClassLoader classLoader = instance.getClass().getClassLoader();
						typeSolver.add(new ClassLoaderTypeSolver(classLoader));
					}
					catch(Exception e){}
			
			ParserConfiguration parserConfiguration = new ParserConfiguration()
					.setSymbolResolver(new JavaSymbolSolver(typeSolver));

			// The configuration is set on StaticJavaParser before parsing, so the parse below
			// attaches this solver to the unit and later resolve() calls use it. organizeImports
			// and format parse through the same StaticJavaParser.
			StaticJavaParser.setConfiguration(parserConfiguration);

			// Each known parse error is patched once at the cursor and parsing is retried
			String src = impl;
			// Each flag lets its patch run only once, so the loop parses at most three times
			// before it falls through.
			boolean expectedSemicolon = false;
			boolean foundDot = false;
			// Each pass either applies a patch and continues, or leaves the loop through one of
			// the two returns below.
			while (true)
			{
				try {
					cu = StaticJavaParser.parse(src);
				} catch (Exception e)
				{
					if(ignore)
					{
						if(expectedSemicolon == false && e.getMessage() != null && 
								e.getMessage().contains("expected one of") && 
								e.getMessage().contains("\";\""))
						{
							expectedSemicolon = true;
							// The offset is clamped to the source length so substring cannot fail
							// when the cursor is at or past the end.
							int pos = offset<impl.length() ? offset : impl.length();
							// The semicolon closes the unfinished statement at the cursor, and
							// "//" turns the rest of that line into a comment. The line
							// "obj.toStr" then parses as "obj.toStr;//".
							src = src.substring(0, pos) + ";//" + src.substring(pos);
							continue;
						}
						if(foundDot == false && e.getMessage() != null && 
								e.getMessage().contains("Found \".\"") && 
								e.getMessage().contains("\";\""))
						{
							foundDot = true;
							int pos = offset<impl.length() ? offset : impl.length();
							// A trailing dot gets an identifier, so "obj." parses as the field
							// access "obj.dummy". Completion then finds a FieldAccessExpr whose
							// scope is obj. The patch goes in at the original offset, even after
							// the semicolon patch.
							src = src.substring(0, pos) + "dummy;//" + src.substring(pos);
							continue;
						}
					}
				}
				
				
				// After an unrecovered parse failure, cu still holds the unit from the previous
				// successful call, if there was one.
				if(cu == null)
					return false;

				javaParserFacade = JavaParserFacade.get(typeSolver);
				return true;
			}
		}

	    @Override
	    public void provideCompletions(int position, int timeout, CompletionsListener listener) {
	        try {
		        // Parsing with recovery inserts ";//" or "dummy;//" at the cursor, so an
		        // incomplete expression still yields an AST node there.
		        if(!createCu(true, position))
		        	return;
		        

	            // Find the node at the cursor position
	            nodeAtCursor = findNodeAt(cu, line, column);

	            // No node contains the cursor, for example in whitespace outside every range, so
	            // the generic list is offered.
	            if (!nodeAtCursor.isPresent()) {
	                provideDefaultCompletions(cu,  listener);
	                return;
	            }

	            Node parent = nodeAtCursor.get();
	            // Resetting here keeps member duplicates from being filtered against names from an
	            // earlier request.
	            added = new HashSet<>();

	            // Try to resolve the type of the expression being completed
	            Optional<FieldAccessExpr> fieldAccess = parent.findAncestor(FieldAccessExpr.class);
	            if (fieldAccess.isPresent()) {
	                try {
	                    ResolvedType resolvedType = javaParserFacade.getType(fieldAccess.get().getScope());
	                    provideMemberCompletions(resolvedType, listener);
	                    return;
	                } catch (Exception e) {
	                    // Type resolution failed
	                }
	            }

	            Optional<MethodCallExpr> methodCall = parent.findAncestor(MethodCallExpr.class);
	            // Only calls with an explicit receiver are handled here. An unqualified call falls
	            // through to the name and block cases.
	            if (methodCall.isPresent() && methodCall.get().getScope().isPresent()) 
	            {
	                try {
	                    ResolvedType resolvedType = javaParserFacade.getType(methodCall.get().getScope().get());
	                    provideMemberCompletions(resolvedType, listener);
	                    return;
	                } catch (Exception e) {
	                    // Type resolution failed
	                }
	            }

	            // Check if we're completing a variable
	            if (parent instanceof NameExpr) {
	                try {
	                    provideVariableCompletions(cu, parent, listener);
	                    return;
	                } catch (Exception e) {
	                    // Variable resolution failed
	                }
	            }

	            // If we're in a statement block, provide context-aware completions
	            if (parent instanceof BlockStmt) {
	                provideBlockCompletions(cu, (BlockStmt) parent, listener);
	                return;
	            }

	            // Fallback to default completions
	            provideDefaultCompletions(cu, listener);

	        } catch (Exception e) {
	        	// Any failure is only printed, so the listener may receive a partial list or
	        	// nothing.
	        	e.printStackTrace();
	        }
	    }

	    /**
	     * Finds the node whose range contains the position and spans the least. Its size score is
	     * lines times 1000 plus columns. A one-line node from column 5 to 12 scores 7, while a
	     * two-line node scores at least in the hundreds, so the innermost one-line node wins.
	     * Nodes without a range are filtered out.
	     */
	    private Optional<Node> findNodeAt(Node root, int line, int column) {
	        Position position = new Position(line, column);

	        return root.stream()
	            .filter(node -> node.getRange().map(range -> range.contains(position)).orElse(false))
	            .min(Comparator.comparingInt(node ->
	                node.getRange()
	                    .map(r -> (r.end.line - r.begin.line) * 1000 + (r.end.column - r.begin.column))
	                    .orElse(Integer.MAX_VALUE)
	            ));
	    }

	    private void provideMemberCompletions(ResolvedType type, CompletionsListener listener) {
	        // Primitive, array and other non-reference types give no member completions.
	        if (!type.isReferenceType()) {
	            return;
	        }

	        ResolvedReferenceType refType = type.asReferenceType();


	        // Provide field completions
	        refType.getAllFieldsVisibleToInheritors().forEach(field -> {
	            String name = field.getName();
	            String typeStr = field.getType().describe();
	            // The detail text is the field's described type plus its name, for example "int
	            // size".
	            if(!added.contains(name))
	            {
	            	added.add(name);
	            	listener.handle(name,  0, 0, name.length(), "field", name, typeStr + " " + name);
	            }
	        });

	        // Provide method completions
	        refType.getAllMethods().forEach(method -> {
	            String methodName = method.getName();
	            // Skips the JVM names for constructors and static initializers, which cannot be
	            // called by name.
	            if (!methodName.equals("<init>") && !methodName.equals("<clinit>")) {
	                String returnTypeStr = getSimpleTypeName(method.getReturnType().describe());

	                // Build parameter lists
	                StringBuilder paramTypes = new StringBuilder();
	                StringBuilder paramNames = new StringBuilder();

	                // The argument placeholders here are literal defaults only, because this
	                // overload of getDefaultValueForType passes no scope node.
	                for (int i = 0; i < method.getNumberOfParams(); i++) {
	                    if (paramTypes.length() > 0) {
	                        paramTypes.append(", ");
	                        paramNames.append(", ");
	                    }
	                    String paramType = getSimpleTypeName(method.getParam(i).getType().describe());
	                    paramTypes.append(paramType);
	                    String paramName = getDefaultValueForType(paramType);
	                    paramNames.append(paramName);
	                }
	                // For indexOf(String, int) returning int, the label is "int indexOf(String,
	                // int)" and the inserted text is indexOf("", 0).
	                String signature = returnTypeStr + " " + methodName + "(" + paramTypes.toString() + ")";
	                methodName += "(" + paramNames.toString() + ")";
		            // The dedupe key is the inserted text. So print(int) and print(long) stay
		            // separate as print(0) and print(0L), while overloads with the same
		            // placeholders collapse to the first one seen.
		            if(!added.contains(methodName))
		            {
		            	added.add(methodName);
		            	listener.handle(methodName,  0, methodName.length(), methodName.length(), "method", signature, null);
		            }
	            }
	        });
	    }

	    /**
	     * Keeps the text after the last dot, so "java.lang.String" becomes "String". Null becomes
	     * an empty string.
	     */
	    private String getSimpleTypeName(String fullyQualifiedName) {
	        if (fullyQualifiedName == null) return "";
	        int lastDot = fullyQualifiedName.lastIndexOf('.');
	        if (lastDot >= 0) {
	            return fullyQualifiedName.substring(lastDot + 1);
	        }
	        return fullyQualifiedName;
	    }

	    private String getDefaultValueForType(String typeName) {
	        return getDefaultValueForType(typeName, null, null);
	    }

	    /**
	     * Picks an argument placeholder for a parameter type. It prefers the first variable in the
	     * enclosing block, then the first field of the enclosing class, whose declared simple type
	     * equals typeName. Otherwise it falls back to a literal default. findAll searches the
	     * whole block, including nested blocks and declarations after the cursor.
	     */
	    private String getDefaultValueForType(String typeName, CompilationUnit cu, Node currentPosition) {
	        // Check for available variables in current scope
	        List<String> availableVars = new ArrayList<>();
	        
	        // Find variables in current block scope
	        if (currentPosition != null) {
	            Optional<BlockStmt> blockStmt = currentPosition.findAncestor(BlockStmt.class);
	            if (blockStmt.isPresent()) {
	                // With a local "String name" in the block, a String parameter gets "name"
	                // instead of an empty string literal.
	                blockStmt.get().findAll(VariableDeclarator.class).forEach(var -> {
	                    String varType = getSimpleTypeName(var.getTypeAsString());
	                    if (varType.equals(typeName)) {
	                        availableVars.add(var.getNameAsString());
	                    }
	                });
	            }
	            
	            // Find fields in class
	            Optional<ClassOrInterfaceDeclaration> classDecl = currentPosition.findAncestor(ClassOrInterfaceDeclaration.class);
	            if (classDecl.isPresent()) {
	                classDecl.get().getFields().forEach(field -> {
	                    field.getVariables().forEach(var -> {
	                        String varType = getSimpleTypeName(var.getTypeAsString());
	                        if (varType.equals(typeName)) {
	                            availableVars.add(var.getNameAsString());
	                        }
	                    });
	                });
	            }
	        }
	        
	        // If we found available variables, use the first one
	        if (!availableVars.isEmpty()) {
	            return availableVars.get(0);
	        }
	        
	        // Otherwise use default values
	        switch (typeName) {
	            case "int":
	            case "Integer":
	                return "0";
	            case "boolean":
	            case "Boolean":
	                return "false";
	            case "double":
	            case "Double":
	                return "0.0";
	            case "float":
	            case "Float":
	                return "0.0f";
	            case "long":
	            case "Long":
	                return "0L";
	            case "char":
	            case "Character":
	                return "'\\0'";
	            case "String":
	                return "\"\"";
	            case "byte":
	            case "Byte":
	                return "(byte)0";
	            case "short":
	            case "Short":
	                return "(short)0";
	            default:
	                return "null";
	        }
	    }

	    /**
	     * Offers every variable declared anywhere in the block, plus the fields and methods of the
	     * nearest enclosing class. Nothing is deduplicated here, so a name declared in two inner
	     * blocks is offered twice.
	     */
	    private void provideBlockCompletions(CompilationUnit cu, BlockStmt block, CompletionsListener listener) {
	        // Find all variable declarations in scope
	        block.findAll(VariableDeclarator.class).forEach(variable -> {
	            String name = variable.getNameAsString();
	            listener.handle(name,  0, name.length(), name.length(), "variable", name, "Local variable " + name);
	        });

	        // Find fields in the enclosing class
	        Optional<ClassOrInterfaceDeclaration> classDecl = block.findAncestor(ClassOrInterfaceDeclaration.class);
	        classDecl.ifPresent(classDeclaration -> {
	            classDeclaration.getFields().forEach(field -> {
	                field.getVariables().forEach(variable -> {
	                    String name = variable.getNameAsString();
	                    listener.handle(name,  0, name.length(), name.length(), "field", name, "Field " + name);
	                });
	            });

	            // Provide method completions
	            classDeclaration.getMethods().forEach(method -> {
	                String methodName = method.getNameAsString();
	                
	                StringBuilder paramTypes = new StringBuilder();
	                StringBuilder paramNames = new StringBuilder();
	                
	                method.getParameters().forEach(param -> {
	                    if (paramTypes.length() > 0) {
	                        paramTypes.append(", ");
	                        paramNames.append(", ");
	                    }
	                    String paramType = getSimpleTypeName(param.getTypeAsString());
	                    paramTypes.append(paramType);
	                    // Passing the block as the position lets placeholders use in-scope
	                    // variables. For add(int a, String s) with a local String name, this
	                    // inserts add(0, name) under the label add(int, String).
	                    paramNames.append(getDefaultValueForType(paramType, cu, block));
	                });

	                String insertText = methodName + "(" + paramNames.toString() + ")";
	                methodName += "(" + paramTypes.toString() + ")";
	                listener.handle(insertText,  0, insertText.length(), insertText.length(), "method", methodName, "Method " + method.getDeclarationAsString(false, false, false));
	            });
	        });
	    }

	    /**
	     * Lists every class or interface in the unit, nested ones included, with their fields and
	     * methods, then a fixed keyword list. Placeholders are literal defaults because no
	     * position is passed.
	     */
	    private void provideDefaultCompletions(CompilationUnit cu, CompletionsListener listener) {
	        // Provide all class declarations in this file
	        cu.findAll(ClassOrInterfaceDeclaration.class).forEach(classDecl -> {
	            String name = classDecl.getNameAsString();
	            listener.handle(name,  0, name.length(), name.length(), "class", name, "Class " + name);
	            // Add fields
	            classDecl.getFields().forEach(field -> {
	                field.getVariables().forEach(variable -> {
	                    String varName = variable.getNameAsString();
	                    listener.handle(varName,  0, varName.length(), varName.length(), "field", varName, "Field " + varName);
	                });
	            });

	            // Add methods
	            classDecl.getMethods().forEach(method -> {
	                String methodName = method.getNameAsString();
	                
	                StringBuilder paramTypes = new StringBuilder();
	                StringBuilder paramNames = new StringBuilder();
	                
	                method.getParameters().forEach(param -> {
	                    if (paramTypes.length() > 0) {
	                        paramTypes.append(", ");
	                        paramNames.append(", ");
	                    }
	                    String paramType = getSimpleTypeName(param.getTypeAsString());
	                    paramTypes.append(paramType);
	                    paramNames.append(getDefaultValueForType(paramType, cu, null));
	                });

	                String insertText = methodName + "(" + paramNames.toString() + ")";
	                methodName += "(" + paramTypes.toString() + ")";
	                listener.handle(insertText,  0, insertText.length(), insertText.length(), "method", methodName, "Method " + method.getDeclarationAsString(false, false, false));
	            });

	        });

	        // Add common Java keywords
	        String[] keywords = {
	            "public", "private", "protected", "class", "interface", "extends", "implements",
	            "return", "if", "else", "for", "while", "try", "catch", "finally", "throw", "throws",
	            "new", "this", "super"
	        };

	        for (String keyword : keywords) {
	            listener.handle(keyword,  0, keyword.length(), keyword.length(), "keyword", keyword, "Keyword " + keyword);
	        }
	    }

	    /**
	     * Offers the variables of the nearest enclosing block and the fields of the nearest
	     * enclosing class, without dedupe.
	     */
	    private void provideVariableCompletions(CompilationUnit cu, Node parent, CompletionsListener listener) {
	        // Find variables in current scope
	        parent.findAncestor(BlockStmt.class).ifPresent(block -> {
	            block.findAll(VariableDeclarator.class).forEach(variable -> {
	                String name = variable.getNameAsString();
	                listener.handle(name,  0, name.length(), name.length(), "variable", name, "Local variable " + name);
	            });
	        });

	        // Find fields in the enclosing class
	        parent.findAncestor(ClassOrInterfaceDeclaration.class).ifPresent(classDeclaration -> {
	            classDeclaration.getFields().forEach(field -> {
	                field.getVariables().forEach(variable -> {
	                    String name = variable.getNameAsString();
	                    listener.handle(name,  0, name.length(), name.length(), "field", name, "Field " + name);
	                });
	            });
	        });
	    }

		@Override
		public String organizeImports(int option) {
			try
			{
				CompilationUnit cu = StaticJavaParser.parse(impl);
				boolean clean = (option & 1) == 1;
				boolean sort = (option & 2) == 2;
				boolean format = (option & 4) == 4 || option == -1;

				// Collect all used types and static members
				List<ImportDeclaration> imports = new ArrayList<>(cu.getImports());
				Set<String> usedTypes = new HashSet<>();
				Set<String> usedStaticMembers = new HashSet<>();

				if (clean) {
					// Collect used types
					cu.findAll(ClassOrInterfaceType.class).forEach(type -> {
						String name = type.getNameAsString();
						usedTypes.add(name);
						if(type.getScope().isPresent())
							usedTypes.add(type.getScope().get().toString() +"." + name);
					});

					// Bare names may be type scopes of static calls or statically imported fields
					cu.findAll(NameExpr.class).forEach(nameExpr -> {
						usedTypes.add(nameExpr.getNameAsString());
						usedStaticMembers.add(nameExpr.getNameAsString());
					});

					// Annotation names count as type uses, so an import used only by an annotation
					// such as @Override-like markers is kept.
					cu.findAll(AnnotationExpr.class).forEach(annotation -> usedTypes.add(annotation.getNameAsString()));

					// Collect used static members
					cu.findAll(MethodCallExpr.class).forEach(method -> {
						// An unqualified call may be a statically imported method, so its name
						// counts as a static use.
						if (!method.getScope().isPresent() && method.getName() != null) {
							usedStaticMembers.add(method.getNameAsString());
						}
					});

					cu.findAll(FieldAccessExpr.class).forEach(field -> {
						if (field.getScope() != null && field.getName() != null) {
							// Scoped accesses are recorded as "scope.name". A static import
							// matches one either by its last segment or by its whole name.
							usedStaticMembers.add(field.getScope().toString() + "." + field.getName());
						}
					});
				}

				// Filter and sort imports
				List<ImportDeclaration> validImports = new ArrayList<>();

				if (clean) {
					for (ImportDeclaration imp : imports) {
						String importName = imp.getNameAsString();
						boolean isUsed = false;

						// Wildcard imports cannot be checked against single names, so they are
						// always kept.
						if (imp.isAsterisk()) {
							// Keep all wildcard imports
							isUsed = true;
						} else if (imp.isStatic()) {
							// Check if static import is used
							String memberName = importName.substring(importName.lastIndexOf('.') + 1);
							// Check for the member name or the full imported name
							isUsed = usedStaticMembers.contains(memberName) || usedStaticMembers.contains(importName);
						} else {
							// Check if regular import is used
							String simpleName = importName.substring(importName.lastIndexOf('.') + 1);
							// "import java.util.List;" stays when "List" appears as a type,
							// annotation or bare name anywhere in the unit.
							isUsed = usedTypes.contains(simpleName) || usedTypes.contains(importName);
						}
						
						if (isUsed) {
							validImports.add(imp);
						}
					}
				} else {
					// If cleaning is disabled, keep all imports as is
					validImports.addAll(imports);
				}

				// When no import survives, this block is skipped and the unit keeps its original
				// import list unchanged.
				if (!validImports.isEmpty()) {
					// Clear all imports
					cu.getImports().clear();
					
					// Sort imports
					validImports.sort((i1, i2) -> {
						// Put static imports after normal imports
						if (i1.isStatic() && !i2.isStatic()) return 1;
						if (!i1.isStatic() && i2.isStatic()) return -1;
						
						// Put java.* imports first
						boolean java1 = i1.getNameAsString().startsWith("java.");
						boolean java2 = i2.getNameAsString().startsWith("java.");
						if (java1 && !java2) return -1;
						if (!java1 && java2) return 1;
						
						// Otherwise sort alphabetically
						return i1.getNameAsString().compareTo(i2.getNameAsString());
					});
					
					// Add imports back in sorted order
					validImports.forEach(cu::addImport);
				}
				
				// Format the output with consistent spacing
				DefaultPrettyPrinter p = new DefaultPrettyPrinter();
				return p.print(cu);
				
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}


		@Override
		public void provideReferences(int position, int timeout, boolean decl, ReferencesListener listener) {
		    if (!createCu(true, position)) {
		        return;
		    }

		    nodeAtCursor = findNodeAt(cu, line, column);
		    if (!nodeAtCursor.isPresent()) {
		        return;
		    }

		    Node node = nodeAtCursor.get();

		    try {
		        Object resolved = resolveSmart(node, javaParserFacade);

		        if (resolved instanceof ResolvedDeclaration) {
		            ResolvedDeclaration resolvedDecl = (ResolvedDeclaration) resolved;
		            String symbolName = resolvedDecl.getName();

		            List<Node> candidateUsages = new ArrayList<>();

		            // Variables and fields are matched by bare names and field accesses, methods
		            // by calls, and types by type references and constructor calls.
		            if (resolvedDecl instanceof ResolvedValueDeclaration) {
		                cu.findAll(NameExpr.class, n -> n.getName().asString().equals(symbolName)).forEach(candidateUsages::add);
		                cu.findAll(FieldAccessExpr.class, n -> n.getName().asString().equals(symbolName)).forEach(candidateUsages::add);
		            } else if (resolvedDecl instanceof ResolvedMethodDeclaration) {
		                cu.findAll(MethodCallExpr.class, n -> n.getName().asString().equals(symbolName)).forEach(candidateUsages::add);
		            } else if (resolvedDecl instanceof ResolvedTypeDeclaration) {
		                cu.findAll(ClassOrInterfaceType.class, n -> n.getName().asString().equals(symbolName)).forEach(candidateUsages::add);
		                cu.findAll(ObjectCreationExpr.class, n -> n.getType().getName().asString().equals(symbolName)).forEach(candidateUsages::add);
		            }

		            for (Node candidate : candidateUsages) {
		                try {
		                    Object candidateResolved = resolveSmart(candidate, javaParserFacade);
		                    if (!(candidateResolved instanceof ResolvedDeclaration)) continue;
		                    ResolvedDeclaration candidateDecl = (ResolvedDeclaration) candidateResolved;

		                    // With decl false, a candidate that is the declaration's own AST node
		                    // is left out.
		                    if (!decl && candidate.equals(resolvedDecl.toAst().orElse(null))) {
		                        continue;
		                    }
		                    
		                    // A candidate counts when it resolves to an equal declaration, or to
		                    // one with the same name and the same resolved-declaration class.
		                    if (!candidateDecl.equals(resolvedDecl) && 
		                        !(candidateDecl.getName().equals(resolvedDecl.getName()) && 
		                          candidateDecl.getClass().equals(resolvedDecl.getClass()))) {
		                        continue;
		                    }
		                    if(!candidate.getRange().isPresent())
		                        continue;
		                    
		                    Position begin = candidate.getRange().get().begin;
		                    Position end = candidate.getRange().get().end;
		                    
		                    int offset = 0;
		                    int len = 0;
		                    // The limit keeps only the lines the offsets need. The last element
		                    // holds the rest of the text.
		                    String[] split = this.impl.split("\n", Math.max(end.line, begin.line) + 1);

		                    // Calculate offsets properly
		                    for (int i = 0; i < begin.line - 1; i++) {
		                        offset += split[i].length() + 1; // +1 for newline
		                    }
		                    offset += begin.column - 1; // -1 because column is 1-based
		                    
		                    // Calculate length properly
		                    if (begin.line == end.line) {
		                        // On a single line, end.column is inclusive: "foo" at columns 5..7
		                        // gives 3.
		                        len = end.column - begin.column + 1;
		                    } else {
		                        // Multi-line expression
		                        len = split[begin.line - 1].length() - begin.column + 1; // Rest of first line
		                        for (int i = begin.line; i < end.line - 1; i++) {
		                            len += split[i].length() + 1; // +1 for newline
		                        }
		                        len += end.column - 1; // Up to end column on last line
		                    }

		                    // The offset and length are measured in characters of impl, counting
		                    // each line break as one character.
		                    listener.handle(offset, len);
		                } catch (Exception e) {
		                    // Skip candidates that can't be resolved
		                    continue;
		                }
		            }
		        }

		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		}
		
		@Override
		public String provideHover(int position, int timeout) {
			if (!createCu(true, position))
				return null;

			nodeAtCursor = findNodeAt(cu, line, column);
			if (!nodeAtCursor.isPresent())
				return null;

			Node node = nodeAtCursor.get();

			StringBuilder hover = new StringBuilder();

			try {

				Object resolved = resolveSmart(node, javaParserFacade);


				// Type references resolve to a type rather than a declaration. This branch reads
				// the declaration behind that type and uses any comment found on its source node.
				if (resolved instanceof ResolvedReferenceType) {
					ResolvedReferenceType resolvedDecl = (ResolvedReferenceType) resolved;
					try {
						Optional<? extends ResolvedTypeDeclaration> typeDecl = resolvedDecl.getTypeDeclaration();

						if (typeDecl.isPresent()) {
							ResolvedTypeDeclaration declaration = typeDecl.get();
							hover.append("**").append(declaration.getName()).append("**\n\n");
							String type = declaration.isEnum() ? "enum" :
								declaration.isInterface() ? "interface" : "class";
							hover.append("Kind: ").append(type).append("\n\n");

							if (declaration.toAst().isPresent()) {
								Optional<Comment> comment = declaration.toAst().get().getComment();
								if (comment.isPresent()) {
									if (comment.get() instanceof JavadocComment)
										hover.append(((JavadocComment) comment.get()).parse().getDescription().toText().split("\\R", 2)[0]);
									else if (comment.get() instanceof LineComment)
										hover.append(((LineComment) comment.get()).getContent());
									else if (comment.get() instanceof BlockComment)
										hover.append(((BlockComment) comment.get()).getContent().replaceAll(" \\* ", ""));
								}
							}
						}
					} catch (Exception e) {
						// Handle unresolvable types
					}
				}

				if (resolved instanceof ResolvedDeclaration) {
					ResolvedDeclaration resolvedDecl = (ResolvedDeclaration) resolved;
					hover.append("**").append(resolvedDecl.getName()).append("**\n\n");

					if (resolvedDecl instanceof ResolvedValueDeclaration) {
						ResolvedValueDeclaration valueDecl = (ResolvedValueDeclaration) resolvedDecl;

						hover.append("Type: ").append(valueDecl.getType().toString()).append("\n\n");

						// An initializer is shown only for a field referenced by a bare name,
						// printed as its source expression. A field declared with "= 10" shows
						// "Value: 10".
						if (node instanceof NameExpr && valueDecl.isField()) {
							try {
								if (valueDecl.toAst().isPresent() &&
									valueDecl.toAst().get() instanceof VariableDeclarator) {
									VariableDeclarator field = (VariableDeclarator) valueDecl.toAst().get();
									if (field.getInitializer().isPresent()) {
										hover.append("Value: ").append(field.getInitializer().get()).append("\n\n");
									}
								}
							} catch (Exception e) {
								// Field type can't be resolved
							}
						}
					} else if (resolvedDecl instanceof ResolvedMethodDeclaration) {
						ResolvedMethodDeclaration methodDecl = (ResolvedMethodDeclaration) resolvedDecl;
						hover.append("Signature: ").append(methodDecl.getSignature()).append("\n\n");
					} else if (resolvedDecl instanceof ResolvedTypeDeclaration) {
						ResolvedTypeDeclaration typeDecl = (ResolvedTypeDeclaration) resolvedDecl;
						String type = typeDecl.isEnum() ? "enum" :
							typeDecl.isInterface() ? "interface" : "class";
						hover.append("Kind: ").append(type).append("\n\n");
					}

					// For declarations only a Javadoc comment is added. Line and block comments
					// are ignored here.
					if (resolvedDecl.toAst().isPresent()) {
						Optional<Comment> comment = resolvedDecl.toAst().get().getComment();
						if (comment.isPresent()) {
							if (comment.get() instanceof JavadocComment)
								hover.append(((JavadocComment) comment.get()).parse().getDescription().toText().split("\\R", 2)[0]);
						}
					}
				}

				return hover.length() > 0 ? hover.toString() : null;

			} catch (Exception e) {
				// Failures, including the exception resolveSmart throws when nothing resolves,
				// produce this text instead of null.
				return "<hover info unavailable>";
			}
		}
		
		/**
		 * Climbs from the caret node toward the root and returns the first successful resolution.
		 * An unsolved symbol moves the search to the parent, while other exceptions go to the
		 * caller. A caret on the name in list.size() reaches the enclosing call, which resolves to
		 * the size method's declaration.
		 */
		private static Object resolveSmart(Node caretNode, JavaParserFacade javaParserFacade) {
		    Node n = caretNode;
		    while (n != null) {
		        if (n instanceof Resolvable<?>) {
		            try {
		                return ((Resolvable<?>) n).resolve();
		            } catch (UnsolvedSymbolException e) {
		                // try next ancestor
		            }
		        }

		        // These facade lookups are reached only after the node's own resolve() threw an
		        // unsolved-symbol error.
		        if (n instanceof MethodCallExpr) {
		            var decl = javaParserFacade.solve((MethodCallExpr) n).getCorrespondingDeclaration();
		            return decl;
		        }

		        if (n instanceof ObjectCreationExpr) {
		            return javaParserFacade.solve((ObjectCreationExpr) n).getCorrespondingDeclaration();
		        }


		        n = n.getParentNode().orElse(null);
		    }

		    // Reached when no node up to the root resolved. The callers catch this.
		    throw new IllegalStateException(
		       "Cannot resolve symbol for caret node "+caretNode);
		}
		
		@Override
		public int provideDefinition(int position, int timeout) {
		    if (!createCu(true, position)) {
		        return -1;
		    }

		    nodeAtCursor = findNodeAt(cu, line, column);
		    if (!nodeAtCursor.isPresent()) {
		        return -1;
		    }

		    Node referenceNode = nodeAtCursor.get();

		    try {
		        Object resolved = resolveSmart(referenceNode, javaParserFacade);
		        if (!(resolved instanceof ResolvedDeclaration)) {
		            return -1;
		        }
		        
		        ResolvedDeclaration declaration = (ResolvedDeclaration) resolved;

		        if (!declaration.toAst().isPresent()) {
		            return -1; // No source AST available
		        }
		        Node declarationNode = declaration.toAst().get();
		        if (!declarationNode.getRange().isPresent()) {
		            return -1;
		        }
		        
	            Position begin = declarationNode.getRange().get().begin;
	            int offset = 0;
	            String[] split = this.impl.split("\n", begin.line);
	            // Calculate offsets properly
	            for (int i = 0; i < begin.line - 1; i++) {
	                offset += split[i].length() + 1; // +1 for newline
	            }
	            offset += begin.column - 1; // -1 because column is 1-based
                return offset;
		    } catch (Exception e) {
		        e.printStackTrace();
		    }

		    return -1;
		}

		@Override
		public void provideDiagnostics(int timeout, DiagnosticsListener listener) {
			try
			{
				// A non-null listener makes the compile report diagnostics only. The bundle string
				// extends the class path, and source with no "public class" match reports nothing.
				compileJavaClass(impl, cp, timeout, listener);
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public String format(int start, int end, int type) {
			CompilationUnit cu = StaticJavaParser.parse(impl);
			DefaultPrettyPrinter p = new DefaultPrettyPrinter();
			return p.print(cu);
		}

	}

	/**
	 * Supplies the Context that createAssist builds an Assist from.
	 */
	public static interface ContextProvider {
		Context getJavaContext();
	}

	/**
	 * The data an Assist needs: an id, the bundle list string and the Java source.
	 */
	public static interface Context {

		String getContextId();

		String getJavaBundles();

		String getJavaSource();


	}

	/**
	 * Reads the bundle list and the source from a cell's "javaBundle" and "impl" values. A null
	 * cell gives null for both.
	 */
	public static class DefaultContext implements Context
	{

		ICell cell;
		String contextId;

		public DefaultContext(ICell cell, String contextId) {
			this.cell = cell;
			this.contextId = contextId;
		}

		@Override
		public String getContextId() {
			return contextId;
		}

		@Override
		public String getJavaBundles() {
			return cell!= null?cell.getValue("javaBundle", String.class):null;
		}

		@Override
		public String getJavaSource() {
			return cell != null?cell.getValue("impl", String.class):null;
		}

	}
}
