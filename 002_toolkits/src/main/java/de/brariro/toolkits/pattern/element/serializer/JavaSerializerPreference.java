/*
 * Describes a serializer preference cell whose serializer class is compiled at run time from the
 * Java source stored in impl, together with the metadata, instancers and editor layout the cell
 * framework reads. getClazz goes through getJavaClass, which caches the compiled class against the
 * hash of impl and falls back to the nested Implementation reader when there is no source or
 * compilation yields no class. The nested Instancer seeds new instances with default source from a
 * class resource and a default bundle, and a configuration cell type is registered as a dynamic
 * child. Certificate lookups fall back to a built-in value, the same one held by Annotation, when
 * the field is empty.
 */
package de.brariro.toolkits.pattern.element.serializer;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.FieldAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.instancer.AbstractDefaultInstancer;
import de.brariro.toolkits.pattern.element.instancer.IInstancer;
import de.brariro.toolkits.pattern.license.ILicensorCert;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.pattern.scripting.IScriptContextProvider;
import de.brariro.toolkits.pattern.scripting.Scripting;
import de.brariro.toolkits.pattern.simpleJava.ISimpleJava;
import de.brariro.toolkits.pattern.systemLog.SystemLog;
import de.brariro.toolkits.ui.controller.base.TextController;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;
import de.brariro.toolkits.utils.keys.IKey;
import de.brariro.toolkits.utils.text.MultilineText;

import java.io.InputStream;

/**
 * Points the framework at the nested Annotation metadata and declares cells of
 * JavaSerializerConfiguration.TYPE as dynamic children, which is how the configuration type below
 * is attached to each preference.
 */
@CellAnnotation(annotation = JavaSerializerPreference.Annotation.class, dynamicChildOf = {}, dynamicChildren = JavaSerializerPreference.JavaSerializerConfiguration.TYPE)
public class JavaSerializerPreference extends AbstractMultitonSerializerPreference implements IScriptContextProvider,
		ISimpleJava.ContextProvider {

	public JavaSerializerPreference() {
	}

	public static final String TYPE = "serializer.java"; //$NON-NLS-1$

	// Java source of the serializer, compiled by getJavaClass; the annotation declares that
	// editing it affects the properties field.
	@FieldAnnotation(annotation = impl.class, affects = "properties")
	public String impl;
	
	@FieldAnnotation(annotation = certificate.class)
	public String certificate;
	@FieldAnnotation(annotation = javaBundle.class)
	public String javaBundle;
	@FieldAnnotation(annotation = cellType.class)
	public String cellType;
	
	public byte[] byteCode;
	// Hash of impl at the last compile attempt; getJavaClass compares it with impl.hashCode() to
	// decide whether javaClass can be reused.
	public int javaHash;
	
	@Override
	public Class<? extends ICellSerializer> getClazz() {
		return getJavaClass();
	}
	
	// Last compiled class or the Implementation fallback; transient, so Java serialization leaves
	// it out and a restored instance starts at null and compiles again on first use even when
	// javaHash still matches.
	transient Class javaClass;
	// Example: with impl hashing to 42, javaHash 42 and a class already cached, that class is
	// returned at once; after impl is edited the hashes differ, so the source is compiled again
	// and javaHash takes the new hash. A null impl returns the fallback without touching javaClass
	// or javaHash, so a later non-null source is compiled normally.
	protected Class<? extends ICellSerializer> getJavaClass() {
		
		// reuse the compiled class as long as the source is unchanged
		if (javaClass != null && impl != null && impl.hashCode()==javaHash)
			return javaClass;
		else if (impl == null)
			return Implementation.class;
		try {
			// The source goes through MultilineText.toAscii before it is compiled against the
			// bundle named in javaBundle.
			javaClass = ISimpleJava.compileJavaClass(MultilineText.toAscii(impl), javaBundle, 0,null);
		} catch (Throwable e) {
			// Compile failures are logged and not rethrown, so callers of getClazz still receive a
			// class.
			SystemLog.error(e);
		}
		// A null compile result is replaced by the fallback, and that fallback is what gets cached
		// for this hash.
		if (javaClass == null)
			javaClass = Implementation.class;
		// javaHash is updated even after a failed compile, so the same broken source is not
		// recompiled on every call; impl is non-null here because the null-impl case returned
		// earlier.
		javaHash = impl.hashCode();
		return javaClass != null ? javaClass : Implementation.class;
	}
	
	// The context names this cell and its "impl" field, so Java tooling reads and edits the source
	// through that field.
	@Override
	public ISimpleJava.Context getJavaContext() {
		return new ISimpleJava.DefaultContext(this, "impl"); //$NON-NLS-1$
	}
	
	
	@Override
	public String getCellType() {
		return cellType;
	}

	@Override
	public void provideToScriptContext(IScriptContextInterface context) {
		this.getValueAsPropertyModel("properties"); //$NON-NLS-1$
		// Hands the Java source to the script context as a script in the "java" language.
		context.setScript(this.impl, "java"); //$NON-NLS-1$
	}

	// A non-empty certificate field wins; otherwise the built-in literal is returned, identical to
	// Annotation.certificate.
	@Override
	public String getCertificate() {
		return Utils.isEmpty(certificate)
				? "/YZotPyUgvuyUj1PFKkAa76AN4gUuZ0D\nVhODxCEfY7ExnE2ylazpExrbkNKij2Bk\nqYY25z2lgKU+HK5aRjBzTrNgR5Iw8Axw\nfsYOT5zvUsH+UwUQvnPNwIXd6ROvnwI7\nrdAiicuoCeUAy5w0YnikC3vlsJvoYfwl\nlWZ2LIdatwKERnmHC7yrt6gWTIEGj7LT\ndDS3RSJ0yXiVd5NLuT9mWg==" //$NON-NLS-1$
				: certificate;
	}

	// The id follows the same choice as getCertificate: the type id "serializer.java" goes with
	// the built-in certificate, and this cell's own id goes with its own certificate.
	@Override
	public String getCertificationId() {
		return Utils.isEmpty(certificate) ? "serializer.java" : getId(); //$NON-NLS-1$
	}

	// Configuration cell type, attached to the preference as a dynamic child through TYPE and
	// listed in Annotation.additional.
	@CellAnnotation(annotation = JavaSerializerConfiguration.Annotation.class)
	public static class JavaSerializerConfiguration extends AbstractMultitonSerializerConfiguration {
		public static final String TYPE = "serializer.configuration.java"; //$NON-NLS-1$

		/**
		 * Registers a default instancer for configuration cells under its own id; it adds no
		 * behaviour of its own.
		 */
		@RegistryAnnotation(annotation = Instancer.Annotation.class)
		public static class Instancer extends de.brariro.toolkits.pattern.element.instancer.AbstractDefaultInstancer {
			static class Annotation {
				public static final String id = "de.brariro.instancer.serializer.configuration.java"; //$NON-NLS-1$ 
				public static final String cellType = JavaSerializerConfiguration.TYPE;
			}
		}

		static class Annotation {

			public static final String id = "serializer.configuration.java"; //$NON-NLS-1$
			public static final String label = I18n.Serializer_JavaSerializerConfiguration;
			public static final String description = I18n.Serializer_JavaSerializerConfiguration_Description;
			public static final String iconId = I18n.Serializer_JavaSerializerConfiguration_IconId;
			public static final String helpURL = I18n.Serializer_JavaSerializerConfiguration_HelpURL;
			public static final Class<? extends IInstancer>[] instancer = new Class[] { JavaSerializerConfiguration.Instancer.class };
		}

	}

	// Instancer for new preference cells; it fills in default source and bundle.
	@RegistryAnnotation(annotation = Instancer.Annotation.class)
	public static class Instancer extends AbstractDefaultInstancer {
		@Override
		protected void initOne(String instancerId, ICell instance, ICell passedSource) {
			// super.initOne runs first, so the values set below are written after the default
			// initialisation and are not replaced by it.
			super.initOne(instancerId, instance, passedSource);
			// The default source comes from the javaReader.txt resource located next to this
			// class.
			instance.setValue("impl", Scripting.loadScriptFromResources( //$NON-NLS-1$
					JavaSerializerPreference.class, "javaReader.txt")); //$NON-NLS-1$
			instance.setValue("javaBundle", "de.brariro.impulse.base"); //$NON-NLS-1$ //$NON-NLS-2$
			
		}

		static class Annotation {
			public static final String id = "de.brariro.instancer.serializer.java"; //$NON-NLS-1$ 
			public static final String cellType = JavaSerializerPreference.TYPE;
		}
	}

	
	// These holder classes are named after the fields they describe and are referenced from the
	// @FieldAnnotation entries above, supplying each field's label, description and help keys.
	static class impl {

		public static final String label = I18n.General_JavaClass;
		public static final String description = I18n.General_JavaClass_Description;
		public static final String helpURL = I18n.General_JavaClass_Help;

	}


	static class certificate {

		public static final String label = I18n.License_Certificate;
		public static final String description = I18n.License_Certificate_Description;
	}

	static class javaBundle {

		public static final String label = I18n.General_JavaClassBundle;
		public static final String description = I18n.General_JavaClassBundle_Description;
		public static final String helpURL = I18n.General_JavaClassBundle_Help;
	}

	static class cellType {

		public static final String label = I18n.General_SerializerCellType;
		public static final String description = I18n.General_SerializerCellType_Description;
	}

	// Cell metadata read through @CellAnnotation; instancer selects the Instancer above, and
	// additional registers the configuration cell type with this cell.
	static class Annotation {
		public static final String id = "serializer.java"; //$NON-NLS-1$
		public static final String label = I18n.Serializer_JavaSerializer;
		public static final String description = I18n.Serializer_JavaSerializer_Description;
		public static final String iconId = I18n.Serializer_JavaSerializer_IconId;
		public static final String helpURL = I18n.Serializer_JavaSerializer_HelpURL;
		public static final Class<? extends IInstancer>[] instancer = new Class[] { JavaSerializerPreference.Instancer.class };
		public static final Class<? extends ICell>[] additional = new Class[] { JavaSerializerConfiguration.class };
		public static final String certificate = "/YZotPyUgvuyUj1PFKkAa76AN4gUuZ0D\nVhODxCEfY7ExnE2ylazpExrbkNKij2Bk\nqYY25z2lgKU+HK5aRjBzTrNgR5Iw8Axw\nfsYOT5zvUsH+UwUQvnPNwIXd6ROvnwI7\nrdAiicuoCeUAy5w0YnikC3vlsJvoYfwl\nlWZ2LIdatwKERnmHC7yrt6gWTIEGj7LT\ndDS3RSJ0yXiVd5NLuT9mWg=="; //$NON-NLS-1$

	}

	
	// Editor layout built on the base preference sections: section 1 gains a certificate editor,
	// section 2 text fields for javaBundle and cellType, and section 5 the source editor.
	static class Controls extends AbstractMultitonSerializerPreference.Controls {

		public Controls(Class<? extends ICell> type) {
			super(type);
		}

		@Override
		protected void fillSection1() {
			super.fillSection1();
			// The certificate editor is bound to the certificate field and receives the providers
			// registered for ILicensorCert.
			fillCertificate(container(), fieldSource("certificate"), cols(), 0, IKey.providers //$NON-NLS-1$
					.get(ILicensorCert.class));
		}

		@Override
		protected void fillSection2() {
			super.fillSection2();
			tlk().addText(container(), new TextController(editor(), field("javaBundle")), tlk().ld(cols(), 524288, 0), //$NON-NLS-1$
					1048577);
			tlk().addText(container(), new TextController(editor(), field("cellType")), tlk().ld(cols(), 524288, 0), //$NON-NLS-1$
					1048577);
			
		}

		@Override
		protected void fillSection5() {
			// Unlike the other sections, super is not called here, so the base section 5 content
			// is replaced by a "java" implementation editor on impl.
			fillImplementationControls(container(), field("impl"), tlk().ld(cols(), 4, 0, 524288, 0), //$NON-NLS-1$
					8388608, "java", null); //$NON-NLS-1$
		}
	}

	public static ITlkControlProvider getControls()
	{
		return new Controls(JavaSerializerPreference.class);
	}

	// Reader returned by getJavaClass when there is no source or compilation gives no class;
	// isApplicable returns -1 for every path and extension.
	public static class Implementation extends  AbstractCellReader {
	public Implementation() {
	}


	/**
	 * Only descriptor, encoding, queries and the stream reach the superclass; id, version and info
	 * are not forwarded, and the property model is built from the descriptor with a null key.
	 */
	public Implementation(ISerializerDescriptor descriptor, String id, String version, String info, String encoding, String[][] queries,
			InputStream is) {
		super(descriptor, encoding, queries,getPropertyModel(descriptor, null),is);
	}

	@Override
	protected int isApplicable(String path, String ext) {
		return -1;
	}
}
	
}
