package com.uu.common.module;

/**
 * Thrown by a module's getters while the module is not initialized.
 */
public class ModuleInitializeException extends RuntimeException {

    public ModuleInitializeException(String message) {
        super(message);
    }
}
