/*
 * Callback that receives the finished output of a template compilation as a single string.
 */
package es.galdaro.webwrapper.compiler;

public interface CompileListener {
    void onCompileFinish(String compiledString);
}
