package de.brariro.toolkits.core;

/**
 * Utility class to get information about the platform.
 * 
 */
public class Platform {

    public static final String OS_WIN32 = "win32";
    public static final String OS_LINUX = "linux";
    public static final String OS_MACOSX = "macosx";

    public static final String ARCH_X86 = "x86";
    public static final String ARCH_X86_64 = "x86_64";

    private static String os = null;
    private static String arch = null;

    /**
     * Get the OS name in a normalized way.
     * 
     * @return the os name <code>win32, linux, macosx</code>
     */
    public static String getOsName() {

        if (os==null) {
            // The result is cached in a static field. An unrecognised name leaves it null, so
            // detection runs again on the next call.
            String osname = System.getProperty("os.name").toLowerCase();

            if (osname.contains("win")) {
                os = Platform.OS_WIN32;
            } else if (osname.contains("nix") || osname.contains("nux") || osname.contains("aix")) {
                // Unix-like systems keep the full lowercased os.name rather than one of the
                // constants.
                os = osname;
            } else if (osname.contains("mac")) {
                os = Platform.OS_MACOSX;
            }
        }

        return os;
    }

    /**
     * Get the OS architecture in a normalized way.
     * 
     * @return the os architecture <code>x86, x86_64</code>
     */
    public static String getOSArch() {
        if (arch==null) {
            String osarch = System.getProperty("os.arch").toLowerCase();
            // Names such as "x86", "i386" or "amd64" match here, and a "64" in the name selects
            // x86_64. Anything else is kept as reported, lowercased.
            if (osarch.contains("86") || osarch.contains("amd")) {
                if (osarch.contains("64")) {
                    arch = Platform.ARCH_X86_64;
                } else {
                    arch = Platform.ARCH_X86;
                }
            }
            if (arch==null)
                arch = osarch;

        }

        return arch;

    }

    /**
     * Get the os name.
     * 
     * @return true if the platform is windows
     */
    public static boolean isWin32() {

        return getOsName().equals(Platform.OS_WIN32);
    }

    /**
     * Get the os name.
     * 
     * @return true if the platform is linux
     */
    public static boolean isLinux() {

        return getOsName().equals(Platform.OS_LINUX);
    }

    /**
     * Get the os name.
     * 
     * @return true if the platform is apple osx
     */
    public static boolean isOsX() {

        return getOsName().equals(Platform.OS_MACOSX);
    }
    
    /**
     * 
     * @return the os-arch
     */
    public static String getExecutableSubEntryPath() {
        return (getOsName() + "-" + getOSArch()).toLowerCase();
    }
    
    /**
     * 
     * @return the os-arch / entry (.exe on windows)
     */
    public static String getExecutableSubEntryPath(String entry) {
        // For example, on 64-bit Windows with entry "tool" this returns "win32-x86_64/tool.exe".
        return (getOsName() + "-" + getOSArch()).toLowerCase() + "/" + entry + (isWin32() ? ".exe" : "");
    }

}
