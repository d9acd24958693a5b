/*
 * Collects native build settings in a property model, runs make with them in a bundle folder, and
 * streams its output to the IDE console. getPropertyModel declares the properties and attaches the
 * control providers that render them. The "perform make" button in DefaultControls reads the
 * latest model values and calls performMake, which turns those values into a make command line.
 * LibControls adds path fields with folder pickers, but only when getPropertyModel receives both
 * include and library paths.
 */
package de.brariro.toolkits.utils.natives;

import de.brariro.toolkits.core.Platform;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.bundles.Bundles;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.ide.IConsoleStream;
import de.brariro.toolkits.pattern.ide.Ide;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.properties.PropertyModel;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.pattern.systemLog.SystemLog;
import de.brariro.toolkits.ui.controller.abstrac.IController;
import de.brariro.toolkits.ui.controller.base.ButtonController;
import de.brariro.toolkits.ui.controller.base.ComboController;
import de.brariro.toolkits.ui.controller.base.TextController;
import de.brariro.toolkits.ui.controller.source.PropertySource;
import de.brariro.toolkits.ui.provider.control.AbstractControlProvider;
import de.brariro.toolkits.ui.tlk.controls.ITlkComposite;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class NativeExtensionBuilder {
	
	public static final String PROPERTY_INCPATH = "incPath" ;
	public static final String PROPERTY_LIBPATH = "libPath" ;
	public static final String PROPERTY_ADDFLAGS = "addFlags" ;
	public static final String PROPERTY_ADDLIBS = "addLibs" ;
	public static final String PROPERTY_MAKETARGET = "makeTarget" ;
	public static final String PROPERTY_MAKECMD = "makeCmd" ;
	public static final String PROPERTY_BUNDLEID = "bundleId" ;
	public static final String PROPERTY_PATH = "path" ;
	public static final String PROPERTY_NAME = "name" ;
	public static final String PROPERTY_MAKEFILE = "makefile" ;
	public static final String PROPERTY_MAINFILE = "mainfile" ;
	
	public static final String linux_x86_64 = "linux-x86_64" ;
	public static final String linux_x86 = "linux-x86" ;
	public static final String win32_x86_64 = "win32-x86_64" ;
	public static final String win32_x86 = "win32-x86" ;
	public static final String macosx_x86_64 = "macosx-x86_64" ;
	public static final String macosx_x86 = "macosx-x86" ;
	
	
	/**
	 * Parallel to getPlatformOptions: index i here labels option i there, so both arrays must keep
	 * the same order and length (9 entries).
	 */
	public static String[] getPlatformLabels(String name) {
		return new String[] {
				"Default",
				linux_x86_64,
				linux_x86,
				win32_x86_64,
				win32_x86,
				macosx_x86_64,
				macosx_x86,
				"clean",
				"other"} ;		
	}

	/**
	 * Each platform option is a sub-path built from the name; for name "tool", index 3 gives
	 * "win32-x86_64/tool.exe" and index 1 gives "linux-x86_64/tool". Index 0 is empty, matching
	 * the "Default" label.
	 */
	public static Object[] getPlatformOptions(String name) {
		return new Object[] {
				"",
				linux_x86_64+ "/" + name,
				linux_x86 + "/" + name,
				win32_x86_64+ "/" + name + ".exe",
				win32_x86 + "/" + name + ".exe",
				macosx_x86_64+ "/" + name ,
				macosx_x86 + "/" + name,
				"clean",
				"other"} ;		
	}

	/**
	 * Include and library path properties, and their LibControls, are added only when both
	 * arguments are non-null; otherwise the model holds just the nine default properties, with
	 * "Makefile" and "main.c" as preset values.
	 */
	public static IPropertyModel getPropertyModel(String incPath, String libPath) {
		PropertyModel pm = new PropertyModel() ;
		if ( incPath!=null && libPath!=null)
		pm.add(PROPERTY_INCPATH, "", null, null, new String[]{I18n.Natives_IncludePath,"codicon-lightbulb", incPath,"https://vendor.example"})
		.add(PROPERTY_LIBPATH, "", null, null, new String[]{I18n.Natives_LibraryPath,null, libPath})
		.add(LibControls.class)
		;

		pm.add(PROPERTY_ADDFLAGS, "", null, null, new String[]{I18n.Natives_AddFlags,null, I18n.Natives_AddFlags_Description,null})
		.add(PROPERTY_ADDLIBS, "", null, null, new String[]{I18n.Natives_AddLibs, null, I18n.Natives_AddLibs_Description,null})
		.add(PROPERTY_MAKETARGET, "", null, null, new String[]{I18n.Natives_MakeTarget, null, I18n.Natives_MakeTarget_Description,null})
		.add(PROPERTY_MAKECMD, "", null, null, new String[]{I18n.Natives_MakeCmd, null, I18n.Natives_MakeCmd_Description,null})
		.add(PROPERTY_BUNDLEID, "", null, null, new String[]{I18n.Natives_Bundle, null, I18n.Natives_Bundle_Description,null})
		.add(PROPERTY_PATH, "", null, null, new String[]{I18n.Natives_Path, null, I18n.Natives_Path_Description,null})
		.add(PROPERTY_NAME, "", null, null, new String[]{I18n.Natives_Name, null, I18n.Natives_Name_Description,null})
		.add(PROPERTY_MAKEFILE, "Makefile", null, null, new String[]{I18n.Natives_Makefile, null, I18n.Natives_Makefile_Description,null})
		.add(PROPERTY_MAINFILE, "main.c", null, null, new String[]{I18n.Natives_MainFile, null, I18n.Natives_MainFile_Description,null})
		.add(DefaultControls.class)
		;
		return pm ;
	}
	
	
	/**
	 * Any Throwable from reading values, resolving the folder, starting make or reading its output
	 * ends in one generic error dialog; the cause itself is not shown or logged.
	 */
	public static void performMake(IPropertyModel latest) {
		try {
			String incPath = latest.getVal(PROPERTY_INCPATH) ;
			String libPath = latest.getVal(PROPERTY_LIBPATH) ;
			String addFlags = latest.getVal(PROPERTY_ADDFLAGS) ;
			String addLibs = latest.getVal(PROPERTY_ADDLIBS) ;
			String makeTarget = latest.getVal(PROPERTY_MAKETARGET) ;
			String makeCmd = latest.getVal(PROPERTY_MAKECMD) ;
			String bundle = latest.getVal(PROPERTY_BUNDLEID) ;
			String path = latest.getVal(PROPERTY_PATH) ;
			String name = latest.getVal(PROPERTY_NAME) ;
			String makefile = latest.getVal(PROPERTY_MAKEFILE) ;
			
			// make runs in the folder of the path entry of the bundle
			URI uri = Bundles.getBundleEntryAsFileUri(bundle, path) ;
			
			// An empty make command falls back to the platform default, the same text
			// DefaultControls shows as the field's empty message.
			String make = Utils.isEmpty(makeCmd) ? (Platform.isWin32() ? "mingw32-make" : "make" ) : makeCmd ;
			// An empty target falls back to the platform executable sub-path derived from the name
			// property.
			String target = Utils.isEmpty(makeTarget) ? Platform.getExecutableSubEntryPath(name) : makeTarget ;
			// The prefix "ADD_FLAGS=" is 10 characters, so the length check further down adds this
			// argument only when something was appended. With incPath "/usr/inc" the result is
			// "ADD_FLAGS= -I '/usr/inc'". The quotes stay literal characters inside this one
			// argument, because ProcessBuilder starts make without a shell.
			String flags = "ADD_FLAGS=";
			if (!Utils.isEmpty(incPath)) flags += " -I '"+incPath+"'"; 
			if (!Utils.isEmpty(libPath)) flags += " -L '"+libPath+"'"; 
			if (!Utils.isEmpty(addFlags)) flags += " "+addFlags; 
			// The prefix "ADD_LIBS=" is 9 characters, so the length check further down skips it
			// when addLibs is empty.
			String libs = "ADD_LIBS=";
			if (!Utils.isEmpty(addLibs)) libs += addLibs; 
			List<String> cmd = new ArrayList<>() ;
			cmd.add(make);
			cmd.add("-f");
			cmd.add(makefile);
			cmd.add(target) ;
			if (flags.length()>10) cmd.add(flags) ;
			if (libs.length()>9) cmd.add(libs) ;
			// These two variables are always passed. A full command looks like: make -f Makefile
			// <target> ADD_FLAGS=... FORCE=1 RELEASE=1.
			cmd.add("FORCE=1") ;
			cmd.add("RELEASE=1") ;
			ProcessBuilder pb = new ProcessBuilder(cmd.toArray(new String[cmd.size()]));
			// make runs with the file path of the resolved bundle entry as its working directory,
			// so the makefile name is relative to that folder.
			pb.directory(new File(uri.getPath()));
			// stderr is merged into stdout so that the single reader below drains both streams and
			// the console shows errors in order.
			pb.redirectErrorStream(true);

			Process process = pb.start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			Ide.showConsole(Ide.DEFAULT_CONSOLE);
			IConsoleStream stream = Ide.defaultConsoleStream(Ide.DEFAULT_CONSOLE);
			String line = null;
			// The loop blocks until make closes its output, so the calling thread is held for the
			// whole build.
			while ((line = reader.readLine()) != null) {
				stream.println(line);
			}
			reader.close() ;
		} catch (Throwable t) {
			Ide.openError(I18n.Natives_Make, I18n.Natives_CouldNotExecuteMake);
		}
	}
	
	/**
	 * Renders the make command, target, extra flags and extra libs fields, followed by a row of
	 * three action buttons.
	 */
	public static class DefaultControls extends AbstractControlProvider {

		@Override
		public void update(IElementEvent event) {
			super.update(event);
		}

		@Override
		protected boolean fillThis() {
			{
				tlk().addText(container(), new TextController(editor(), property(PROPERTY_MAKECMD)).initEmptyMessage(Platform.isWin32() ? "mingw32-make" : "make"), cols(), 1048577) ;
				tlk().addCombo(container(), new ComboController(editor(), property(PROPERTY_MAKETARGET)) , cols(), 1048577) ;
				tlk().addText(container(), new TextController(editor(), property(PROPERTY_ADDFLAGS)) , cols(), 1048577) ;
				tlk().addText(container(), new TextController(editor(), property(PROPERTY_ADDLIBS)) , cols(), 1048577) ;
				
				// The three-column composite gives each of the three buttons below its own column
				// in one row.
				ITlkComposite butgrid = tlk().addComposite(container(), null, 3, cols(),0 );
				tlk().addButton(butgrid, new ButtonController(editor(),property(null)) {
					@Override
					public void execute(String id, Object data) {
						try {
							// The button acts only when exactly one Preference cell is selected,
							// the same condition enabled() uses. super.execute runs even when the
							// build was skipped or failed.
							if (hasSingleCell(IRegistryObject.Preference.class)) {
								IPropertyModel latest = ((PropertySource)source).getLatest();
								// A null latest model means there are no values to build with, so
								// make is not started.
								if (latest!=null)
									performMake(latest);
							}
						} catch (Throwable t) {
							SystemLog.log(t);
						}
						super.execute(id, data);
					} 
					@Override
					protected boolean enabled(Object id) {
						return hasSingleCell(IRegistryObject.Preference.class) && super.enabled(id);
					}
					}, 1, 0, new String[] {I18n.Natives_PerformMake,null}) ;				
				
				
				// Enabled under the same single-Preference rule as the make button.
				tlk().addButton(butgrid, new ButtonController(editor(), property(null)) {

					@Override
					public void execute(String id, Object data) {
						try {
							if (hasSingleCell(IRegistryObject.Preference.class)) {
								IPropertyModel latest = ((PropertySource)source).getLatest();
								if (latest!=null) {
									String bundle = latest.getVal(PROPERTY_BUNDLEID) ;
									String path = latest.getVal(PROPERTY_PATH) ;
									String mainfile = latest.getVal(PROPERTY_MAINFILE) ;
								}
							}
						} catch (Throwable t) {
							SystemLog.log(t);
						}
						super.execute(id, data);
					}
					@Override
					protected boolean enabled(Object data) {
						return hasSingleCell(IRegistryObject.Preference.class) && super.enabled(data);
					}
				}, 1, 0, new String[] {I18n.Natives_EditExtension,null}) ;

				// Enabled under the same single-Preference rule as the make button.
				tlk().addButton(butgrid, new ButtonController(editor(), property(null)) {

					@Override
					public void execute(String id, Object data) {
						try {
							if (hasSingleCell(IRegistryObject.Preference.class)) {
								IPropertyModel latest = ((PropertySource)source).getLatest();
								if (latest!=null) {
									String bundle = latest.getVal(PROPERTY_BUNDLEID) ;
									String path = latest.getVal(PROPERTY_PATH) ;
									String makefile = latest.getVal(PROPERTY_MAKEFILE) ;
								}
							}
						} catch (Throwable t) {
							SystemLog.log(t);
						}
						super.execute(id, data);
					}
					@Override
					protected boolean enabled(Object data) {
						return hasSingleCell(IRegistryObject.Preference.class) && super.enabled(data);
					}
				}, 1, 0, new String[] {I18n.Natives_EditMakefile,null}) ;
				
				return true ;
			}
		}
		
	}

	/**
	 * Each path gets a text field spanning cols()-1 columns, with a folder-picker button in the
	 * last column.
	 */
	public static class LibControls extends AbstractControlProvider {

		@Override
		protected boolean fillThis() {
			{
				IController inctext = tlk().addText(container(), new TextController(editor(), property(PROPERTY_INCPATH)) , tlk().ld(cols()-1, 524288, 0), 1048577) ;
				tlk().addButton(container(), new ButtonController(editor(),null) {
					public void execute(String id, Object data) {
						// The folder dialog starts at the folder currently typed in the field.
						// Only a non-null selection replaces the field's value, so an empty result
						// leaves the text unchanged.
						Ide.openFolder(I18n.Natives_IncludePath, new File(inctext.getValueAsString()), (i,f) -> {
							if (f!=null) {
								inctext.setValue(String.valueOf(f));
							}
						});
						super.execute(id, data);
					}
				},  tlk().ld(1, 1<<17, -1), 4096, new String[] {"", "de-toem-toolkits-tlk-css-general-edit-image"}) ;
				IController libtext = tlk().addText(container(), new TextController(editor(), property(PROPERTY_LIBPATH)) , tlk().ld(cols()-1, 524288, 0), 1048577) ;
				tlk().addButton(container(), new ButtonController(editor(),null) {
					public void execute(String id, Object data) {
						// Same picker behavior as for the include path, here writing into the
						// library path field.
						Ide.openFolder(I18n.Natives_LibraryPath, new File(libtext.getValueAsString()), (i,f) -> {
							if (f!=null) {
								libtext.setValue(String.valueOf(f));
							}
						});
						super.execute(id, data);
					} 
				},  tlk().ld(1, 1<<17, -1), 4096, new String[] {"", "de-toem-toolkits-tlk-css-general-edit-image"}) ;
				
				return true ;
			}
		}
		
	}

}
