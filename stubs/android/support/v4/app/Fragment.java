// Compile-only stand-in: arouter-compiler 1.5.2 looks this type up and fails without it.
// The build deletes its class file after compiling (pom.xml, process-classes), so it never reaches run time.
package android.support.v4.app;

public class Fragment {
}
