package com.obvelor.util.netbeans;

import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.MultiFileLoader;

/**
 * The data object of an editor panel's file whose type NetBeans has no data object for: its
 * editor cookie opens the document as the file's MIME type (NetBeans' default data object would
 * open it as plain text). The layer {@code beanshell/resources/layer.xml} registers it.
 */
public class NetBeansEditorDataObject extends MultiDataObject {

   private static final long serialVersionUID = 1L;

   public NetBeansEditorDataObject(FileObject fileObject, MultiFileLoader loader) throws DataObjectExistsException {
      super(fileObject, loader);
      registerEditor(fileObject.getMIMEType(), false);
   }

   @Override
   protected int associateLookup() {
      return 1;
   }
}
