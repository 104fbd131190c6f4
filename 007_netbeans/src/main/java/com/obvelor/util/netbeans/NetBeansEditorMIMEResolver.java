package com.obvelor.util.netbeans;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.MIMEResolver;

/**
 * Gives the editor panel's files the MIME type of their {@link EditorType}, by extension, so that
 * each document is opened with the editor kit of its type. The layer
 * {@code beanshell/resources/layer.xml} registers it (META-INF/services).
 */
public class NetBeansEditorMIMEResolver extends MIMEResolver {

   public NetBeansEditorMIMEResolver() {
      super(mimeTypes());
   }

   private static String[] mimeTypes() {
      EditorType[] editorTypes = EditorType.values();
      String[] mimeTypes = new String[editorTypes.length];
      for (int i = 0; i < editorTypes.length; i++) {
         mimeTypes[i] = editorTypes[i].getMimePath().getPath();
      }
      return mimeTypes;
   }

   @Override
   public String findMIMEType(FileObject fileObject) {
      for (EditorType editorType : EditorType.values()) {
         if (editorType.getFileExtension().equals(fileObject.getExt())) {
            return editorType.getMimePath().getPath();
         }
      }
      return null;
   }
}
