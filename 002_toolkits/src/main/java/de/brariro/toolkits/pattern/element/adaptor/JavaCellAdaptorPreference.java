/*
 * Adaptor preference whose adaptor class is compiled at runtime from the Java source kept in the
 * impl field, with javaBundle passed to the compiler. getClazz goes through getJavaClass, which
 * caches the compiled class keyed by the hash of the source. It falls back to Implementation when
 * there is no source or compiling fails. The Instancer seeds a new cell's script from a bundled
 * resource, and Controls lays out the certificate, bundle, cell type and source editors.
 */
package de.brariro.toolkits.pattern.element.adaptor;

import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.FieldAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.ICover;
import de.brariro.toolkits.pattern.element.instancer.AbstractDefaultInstancer;
import de.brariro.toolkits.pattern.element.instancer.IInstancer;
import de.brariro.toolkits.pattern.license.ILicensorCert;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.pattern.scripting.IScriptContextProvider;
import de.brariro.toolkits.pattern.scripting.Scripting;
import de.brariro.toolkits.pattern.simpleJava.ISimpleJava;
import de.brariro.toolkits.pattern.systemLog.SystemLog;
import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.ui.controller.base.TextController;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;
import de.brariro.toolkits.utils.keys.IKey;
import de.brariro.toolkits.utils.text.MultilineText;

@CellAnnotation (	annotation = JavaCellAdaptorPreference.Annotation.class,
dynamicChildren = JavaCellAdaptorPreference.JavaCellAdaptorConfiguration.TYPE
)
public class JavaCellAdaptorPreference extends AbstractMultitonCellAdaptorPreference
		implements IScriptContextProvider, ISimpleJava.ContextProvider {

	// Also used as the annotation id and as the instancer's cell type, which ties the three
	// together.
	public static final String TYPE = "cellAdaptor.java";
	
	@RegistryAnnotation(annotation = Instancer.Annotation.class)
	public static class Instancer extends AbstractDefaultInstancer {
	
		@Override
		protected void initOne(String context, ICell cell, ICell source) {
			super.initOne(context, cell, source);
	
			// The script value is loaded from the resource javaReader.txt beside this class.
			cell.setValue("script", Scripting.loadScriptFromResources(JavaCellAdaptorPreference.class, "javaReader.txt"));
		}
	
		static class Annotation {
			static final public String id = "de.brariro.instancer.cellAdaptor.java";
			static final public String cellType = TYPE;
		}
		
	}

	

	static class Annotation {
		public static final String id = TYPE;
		public static final String label = I18n.CellAdaptor_Java;
		public static final String description = I18n.CellAdaptor_Java_Description;
		public static final String iconId = I18n.CellAdaptor_Java_IconId;
		public static final String helpURL = I18n.CellAdaptor_Java_HelpURL;
		/**
		 * Registers the instancer for new cells and the configuration class as an additional cell
		 * type.
		 */
		public static final Class<? extends IInstancer> instancer[] = new Class[] { Instancer.class };
		public static final Class<? extends ICell> additional[] = new Class[] { JavaCellAdaptorConfiguration.class };
	}

	
	@Override
	public Class<? extends ICellAdaptor> getClazz() {
		return getJavaClass();
	}
	
	
	static class certificate {
		static public final String label = I18n.License_Certificate;
		static public final String description = I18n.License_Certificate_Description;

	}	
	

	static class impl {
		static public final String label = I18n.General_JavaClass;
		static public final String description = I18n.General_JavaClass_Description;
		static public final String helpURL =  I18n.General_JavaClass_Help;
	
	} 

	static class javaBundle {
		static public final String label = I18n.General_JavaClassBundle;
		static public final String description =  I18n.General_JavaClassBundle_Description;
		static public final String helpURL =  I18n.General_JavaClassBundle_Help;
	}
	
	static class cellType {
		static public final String label = I18n.General_SerializerCellType;
		static public final String description =  I18n.General_SerializerCellType_Description;
	}
	
	// The annotation marks the properties field as affected when the source changes.
	@FieldAnnotation (annotation = impl.class,affects="properties")
	public String impl;
	
	@FieldAnnotation (annotation = certificate.class)
	public String certificate;
	
	@FieldAnnotation (annotation = javaBundle.class)
	public String javaBundle;

	@FieldAnnotation (annotation = cellType.class)
	public String cellType;
	
	
	/*
	 * Helpers
	 */
	public int javaHash;
	public byte[] byteCode;
	// Transient, so Java serialization leaves it out. The cache check also needs it to be
	// non-null, so a restored object compiles again.
	transient Class javaClass;
	
	protected Class<? extends ICellAdaptor> getJavaClass() {
		// A cache hit needs both a class and a match between the current source's hash and the
		// hash stored at the last compile. Example: if the source hashes to h and the compile
		// gives X, h is stored; the same text then returns X, and edited text compiles again.
		if (javaClass!=null && this.impl !=null && this.impl.hashCode() == this.javaHash)
			return javaClass;
		// With no source, the default implementation is used without
		// compiling.
		if (this.impl ==null)
			return Implementation.class;
		try {
			// The source is converted to ASCII before compiling; any throwable is logged rather
			// than thrown.
			javaClass = ISimpleJava.compileJavaClass(MultilineText.toAscii(this.impl ), this.javaBundle, 0,null);
	 	} catch (Throwable e) {
			SystemLog.error(e);
	 	}
		// If no class results, Implementation is used, and the hash below is still stored, so the
		// same source is not compiled again on the next call.
		if (javaClass==null)
			javaClass = Implementation.class;
		this.javaHash = this.impl.hashCode();
		return javaClass!=null?javaClass:Implementation.class;
		
		
	}
	
	
	
	@Override
	public ISimpleJava.Context getJavaContext() {
		// The compile context points at this cell's impl field.
		return new ISimpleJava.DefaultContext(this, "impl");
	}

	@Override
	public String getCellType() {
		return cellType;
	}	
	
	@Override
	public void provideToScriptContext(IScriptContextInterface isci) {
		getValueAsPropertyModel("properties");
		// The script context receives the source, tagged with the language java.
		isci.setScript(impl, "java");
	}

	public static ITlkControlProvider getControls() {
		return new Controls(JavaCellAdaptorPreference.class);
	}
	
	
	@CellAnnotation (	 annotation = JavaCellAdaptorConfiguration.Annotation.class
	)
	public static class JavaCellAdaptorConfiguration  extends AbstractMultitonCellAdaptorConfiguration {
		// The outer class lists this type as its dynamicChildren.
		public static final String TYPE = "cellAdaptor.configuration.java";
		
		static class Annotation {
	
			static public final String id = TYPE;
			static public final String label =  I18n.CellAdaptor_JavaConfiguration;
			static public final String description = I18n.CellAdaptor_JavaConfiguration_Description;
			static public final String iconId = I18n.CellAdaptor_JavaConfiguration_IconId;
			static public final String helpURL = I18n.CellAdaptor_JavaConfiguration_HelpURL;
			static public final Class<? extends IInstancer> instancer[] = new Class[] { Instancer.class };
		}
	
		// Adds nothing to the default instancer apart from its annotated id and cell type.
		@RegistryAnnotation(annotation = Instancer.Annotation.class)
		public static class Instancer extends AbstractDefaultInstancer {
	
			static class Annotation {
				static final public String id = "de.brariro.instancer.cellAdaptor.configuration.java";
				static final public String  cellType = TYPE;				
			}
			
		}

		
	}
	
	static class Controls extends AbstractMultitonCellAdaptorPreference.Controls {

		public Controls(Class<? extends ICell> clazz) {
			super(clazz);
		}
		
		@Override
		protected void fillSection1() {
			super.fillSection1();
			// Certificates are offered from the key provider registered for ILicensorCert.
			fillCertificate(this.container(), fieldSource("certificate"), cols(), 0,IKey.providers.get(ILicensorCert.class));
		}

		@Override
		protected void fillSection2() {
			super.fillSection2();
			tlk().addText(container(), new TextController(editor(), field("javaBundle")), tlk().ld(cols(), 524288, 0), 1048577);
			tlk().addText(container(), new TextController(editor(), field("cellType")), tlk().ld(cols(), 524288, 0), 1048577);
		}

		
		@Override
		protected void fillSection5() {
			// Does not call super, so this source editor for impl is the only content this class
			// adds to section 5.
			fillImplementationControls( container(), field("impl"), tlk().ld(cols(), 4, 0, 524288, 0), 8388608, "java", null);
		}
	}

	// Default adaptor, used when no compiled class is available; apart from how it runs, it adds
	// no logic to AbstractCellAdaptor.
	public static class Implementation extends AbstractCellAdaptor {


		public Implementation() {
			super();
		}
		
		/**
		 * The signature matches the descriptor's four-argument newInstance; displayName arrives in
		 * the idFragment slot of the parent constructor.
		 */
		public Implementation(ICellAdaptorDescriptor descriptor, String id,String displayName, String[][] properties) {
			// The property model comes from the descriptor.
			super(descriptor, id,displayName, properties,getPropertyModel(descriptor,null));
		}

		
		/**
		 * Delegates to the inherited run with the progress held in the progress field rather than
		 * the progress argument.
		 */
		@Override
		public ICover run(IProgress progress, ICell cell, int flags) {
			return super.run(this.progress, cell, flags);
		}
	}
	
}
