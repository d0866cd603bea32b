// Stand-in for the TakePhoto library (outside library, served by no registry here): asked before each pick whether it may run.
package com.jph.takephoto.permission;

import com.jph.takephoto.model.InvokeParam;

public interface InvokeListener {
    PermissionManager.TPermissionType invoke(InvokeParam invokeParam);
}
