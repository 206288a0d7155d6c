/*
 * Holds one process-wide WebWrapper that pairs an HTML compiler, chosen by type through the
 * factory, with a base path for web app templates. initInstance creates it only when none exists,
 * updateInstance always replaces it, and getInstance returns null until one of them has run.
 */
package es.galdaro.webwrapper;

import es.galdaro.webwrapper.compiler.CompileListener;
import es.galdaro.webwrapper.compiler.HtmlCompiler;
import es.galdaro.webwrapper.compiler.HtmlCompilerFactory;
import es.galdaro.webwrapper.compiler.TemplateNotFoundException;

import java.io.File;
import java.util.Map;

public class WebWrapper {
    private static WebWrapper mInstance;
    private HtmlCompiler mHtmlCompiler;
    private String webappPath;

    public static void initInstance(HtmlCompilerFactory.HtmlCompilerType compilerType){
        if(mInstance==null){
            mInstance = new WebWrapper(compilerType,"file///");
        }
    }

    public static void initInstance(HtmlCompilerFactory.HtmlCompilerType compilerType,String webappPath){
        if(mInstance==null){
            mInstance = new WebWrapper(compilerType,webappPath);
        }
    }

    public static WebWrapper getInstance(){
        return mInstance;
    }

    public static void updateInstance(HtmlCompilerFactory.HtmlCompilerType compilerType,String webappPath){
        mInstance = new WebWrapper(compilerType, webappPath);
    }

    private WebWrapper(HtmlCompilerFactory.HtmlCompilerType compilerType,String webappPath){
        this.mHtmlCompiler = HtmlCompilerFactory.make(compilerType);
        this.webappPath = webappPath;
    }

    /**
     * Joins the base path and the file name with the platform separator. A missing template is
     * caught and its stack trace printed, so callers get no exception.
     */
    public void compile(String fileName, Map<String, Object> params, CompileListener listener){
        try {
            mHtmlCompiler.compile(webappPath + File.separator + fileName, params, listener);
        } catch (TemplateNotFoundException e) {
            e.printStackTrace();
        }
    }



}
