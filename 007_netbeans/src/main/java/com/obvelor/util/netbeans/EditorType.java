package com.obvelor.util.netbeans;

import com.obvelor.util.netbeans.beanshell.BeanShellTokenId;

import org.netbeans.api.editor.mimelookup.MimePath;
import org.netbeans.api.html.lexer.HTMLTokenId;
import org.netbeans.api.lexer.Language;
import org.netbeans.api.xml.lexer.XMLTokenId;
import org.netbeans.modules.javascript.editing.lexer.JsTokenId;

/**
 * Enum represents all the valid editor types to
 * be used when creating a {@link INetBeansEditor}.
 */
public enum EditorType {
   /**
    * Each constant pairs a NetBeans MIME path with the extension given to its in-memory dummy file
    * and an optional lexer language.
    */
   BEANSHELL(MimePath.get("text/beanshell"), "bsh", BeanShellTokenId.language()),
   XML(MimePath.get("text/xml"), "xml", XMLTokenId.language()),
   HTML(MimePath.get("text/html"), "html", HTMLTokenId.language()),
   /**
    * SQL and PLAIN have no Language, so getLanguage() returns null for them and callers must allow
    * for that.
    */
   SQL(MimePath.get("text/x-sql"), "sql", null),
   PLAIN(MimePath.get("text/plain"), "txt", null),
   /**
    * JSON reuses the JavaScript token language; only its MIME path and file extension differ.
    */
   JSON(MimePath.get("text/x-json"), "json", JsTokenId.language()),
   JAVASCRIPT(MimePath.get("text/javascript"), "js", JsTokenId.language());

   private MimePath mimePath;
   private String fileExtension;
   private Language language;

   private EditorType(MimePath mimeType, String fileExtension, Language language) {
      this.mimePath = mimeType;
      this.fileExtension = fileExtension;
      this.language = language;
   }

   /**
    * @return a mime path which corresponds to this editor type.
    */
   public MimePath getMimePath() {
      return mimePath;
   }

   /**
    * @return the file extension which corresponds to this editor type.
    */
   public String getFileExtension() {
      return fileExtension;
   }

   /**
    * @return the {@link Language} which corresponds to this editor type.
    */
   public Language getLanguage() {
      return language;
   }
}
