/*
 * Describes a cell producer preference whose producer class is compiled at run time from Java
 * source held in the impl field. getClazz goes through getJavaClass, which caches the compiled
 * class in javaClass and records the source hash in javaHash, so later calls reuse it until impl
 * changes. When impl is null or the compile fails, the nested Implementation class is used
 * instead. The nested Annotation, Instancer and field-label classes feed registry and editor
 * metadata. Controls lays out the editor fields for the certificate, bundle, cell type and source.
 */
package de.brariro.toolkits.pattern.element.producer;

import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.FieldAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.ICover;
import de.brariro.toolkits.pattern.element.instancer.AbstractDefaultInstancer;
import de.brariro.toolkits.pattern.element.instancer.IInstancer;
import de.brariro.toolkits.pattern.license.ILicensorCert;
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

import java.util.List;

/**
 * dynamicChildren names the configuration cell type declared below, and Annotation.additional
 * lists the same class.
 */
@CellAnnotation(annotation = JavaCellProducerPreference.Annotation.class, dynamicChildren = JavaCellProducerPreference.JavaCellProducerConfiguration.TYPE)
public class JavaCellProducerPreference extends AbstractMultitonCellProducerPreference implements IScriptContextProvider, ISimpleJava.ContextProvider {

	/**
	 * The same string is the annotation id, the suffix of the instancer id and the instancer's
	 * cellType.
	 */
	public static final String TYPE = "producer.java"; //$NON-NLS-1$

	static class Annotation {
		public static final String id = TYPE;
		public static final String label = I18n.CellProducer_Java;
		public static final String description = I18n.CellProducer_Java_Description;
		public static final String iconId = I18n.CellProducer_Java_IconId;
		public static final String helpURL = I18n.CellProducer_Java_HelpURL;

		/**
		 * Ties this cell type to the Instancer below, which seeds new cells.
		 */
		public static final Class<? extends IInstancer>[] instancer = new Class[] { Instancer.class };
		public static final Class<? extends ICell>[] additional = new Class[] { JavaCellProducerConfiguration.class };
	}

	@RegistryAnnotation(annotation = Instancer.Annotation.class)
	public static class Instancer extends AbstractDefaultInstancer {

		static class Annotation {
			public static final String id = "de.brariro.instancer."+TYPE; //$NON-NLS-1$
			public static final String cellType = TYPE; //$NON-NLS-1$
		}

		/**
		 * The default initialisation runs first, then the "script" value is filled from the
		 * resource "javaReader.txt" loaded relative to this class.
		 */
		@Override
		protected void initOne(String type, ICell cell, ICell template) {
			super.initOne(type, cell, template);
			cell.setValue("script", Scripting.loadScriptFromResources(JavaCellProducerPreference.class, "javaReader.txt")); //$NON-NLS-1$
		}
	}


	/**
	 * Each of these nested classes holds the label and description for the field of the same name,
	 * linked through FieldAnnotation.
	 */
	static class certificate {
		public static final String label = I18n.License_Certificate;
		public static final String description = I18n.License_Certificate_Description;
	}

	static class impl {
		public static final String label = I18n.General_JavaClass;
		public static final String description = I18n.General_JavaClass_Description;
		public static final String helpURL =I18n.General_JavaClass_Help;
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

	/**
	 * Java source of the producer class, which getJavaClass compiles; the annotation marks it as
	 * affecting the "properties" field.
	 */
	public @FieldAnnotation(annotation = impl.class, affects="properties") String impl;
	public @FieldAnnotation(annotation = certificate.class) String certificate;
	public @FieldAnnotation(annotation = javaBundle.class) String javaBundle;
	public @FieldAnnotation(annotation=cellType.class) String cellType;

	/**
	 * Each lookup may trigger a compile, because getJavaClass recompiles whenever the source hash
	 * differs from the recorded one.
	 */
	@Override
	public Class<? extends ICellProducer> getClazz() {
		return getJavaClass();
	}


	/**
	 * String.hashCode of impl at the last compile attempt, successful or not.
	 */
	public int javaHash;
	public byte[]  byteCode;
	/**
	 * transient, so Java serialization does not write it, and the next getJavaClass call
	 * recompiles.
	 */
	transient Class javaClass;

	// Recompiles the implementation only when its source hash changed
	protected Class<? extends ICellProducer> getJavaClass(){
		// A cache hit needs a class from an earlier call and a matching hash; a fresh instance has
		// javaClass null and so always compiles once.
		if(javaClass!=null&&impl!=null&&impl.hashCode()==javaHash)
			return javaClass;
		// With no source, the built-in Implementation stands in and no compile
		// is attempted.
		if(impl==null)
			return Implementation.class;
		// The source is passed through MultilineText.toAscii first and compiled with javaBundle;
		// any Throwable, errors included, is logged and not rethrown.
		try {						
			javaClass = ISimpleJava.compileJavaClass(MultilineText.toAscii(impl),javaBundle,0, null);
		} catch (Throwable e) {
			SystemLog.error(e);
		}
		// A failed compile leaves javaClass null, so the built-in Implementation is cached in its
		// place.
		if(javaClass==null)
			javaClass = Implementation.class;
		// The hash is recorded even after a failed compile, so the same faulty source is not
		// recompiled on every call; impl is never null here.
		javaHash = impl.hashCode();
		return (Class<? extends ICellProducer>) (javaClass != null ? javaClass : Implementation.class);
	}
	
	
	/**
	 * The context wraps this cell together with the name of the field that holds the source.
	 */
	@Override
	public ISimpleJava.Context getJavaContext() {
		return new ISimpleJava.DefaultContext(this, "impl");
	}

	@Override
	public String getCellType() {
		return cellType;
	}

	/**
	 * Hands the impl source to the script context with the language "java".
	 */
	@Override
	public void provideToScriptContext(IScriptContextInterface context) {
		getValueAsPropertyModel("properties");
		context.setScript(impl, "java");

	}

	/**
	 * Configuration cell offered as a dynamic child; its Instancer adds nothing to the default
	 * initialisation.
	 */
	@CellAnnotation(annotation = JavaCellProducerConfiguration.Annotation.class)
	public static class JavaCellProducerConfiguration extends AbstractMultitonCellProducerConfiguration {

		public static final String TYPE = "producer.configuration.java"; //$NON-NLS-1$

		@RegistryAnnotation(annotation = JavaCellProducerConfiguration.Instancer.Annotation.class)
		public static class Instancer extends AbstractDefaultInstancer {

			static class Annotation {
				public static final String id = "de.brariro.instancer."+TYPE; //$NON-NLS-1$
				public static final String cellType = TYPE; //$NON-NLS-1$
			}
		}

		static class Annotation {
			public static final String id = TYPE;
			public static final String label = I18n.CellProducer_JavaConfiguration;
			public static final String description = I18n.CellProducer_JavaConfiguration_Description;
			public static final String iconId = I18n.CellProducer_JavaConfiguration_IconId;
			public static final String helpURL = I18n.CellProducer_JavaConfiguration_HelpURL;

			public static final Class<? extends IInstancer>[] instancer = new Class[] { Instancer.class };
		}
	}



	/**
	 * Editor layout: section 1 adds a certificate picker, section 2 text fields for javaBundle and
	 * cellType, section 5 the source editor.
	 */
	static class Controls extends AbstractMultitonCellProducerPreference.Controls {

		public Controls(Class<? extends ICell> cellClass) {
			super(cellClass);
		}

		@Override
		protected void fillSection1() {
			super.fillSection1();
			// The certificate choices come from the providers registered for ILicensorCert.
			fillCertificate(container(),fieldSource("certificate"),cols(),0,IKey.providers.get(ILicensorCert.class)); //$NON-NLS-1$
		}
		@Override
		protected void fillSection2() {
			super.fillSection2();
			tlk().addText(container(), new TextController(editor(),field("javaBundle")), tlk().ld(cols(), 524288, 0), 1048577); //$NON-NLS-1$
			tlk().addText(container(), new TextController(editor(),field("cellType")), tlk().ld(cols(), 524288, 0), 1048577); //$NON-NLS-1$
		}

		@Override
		protected void fillSection5() {
			// No super call here, so this source editor for impl is the only content of section 5.
			fillImplementationControls(container(), field("impl"),tlk().ld(cols(),4,0,524288,0),8388608, "java", null); //$NON-NLS-1$
		}

	}

	/**
	 * Fallback producer, used when impl is null or does not compile.
	 */
	public static class Implementation extends AbstractCellProducer{

		public Implementation() {}

		/**
		 * Its property model comes from getPropertyModel with the descriptor and a null kind.
		 */
		public Implementation(ICellProducerDescriptor descriptor, String id, String text, String[][] values, List<ICell> used) {
			super(descriptor, id, text, values, getPropertyModel(descriptor,null));
		}

		@Override
		public ICover run(IProgress progress, ICell base,int mode) {
			return super.run(this.progress, base,mode);
		}

	}

	
	/**
	 * Entry point for the editor UI of this preference type.
	 */
	public static ITlkControlProvider getControls() {
		return new Controls(JavaCellProducerPreference.class);
	}



}
