/*
 * Hands out a ModelHandler for the requested backend: either one lazily built database handler
 * shared by all callers, or a new file handler per call bound to the given scope.
 */
package com.ec.rpc.core.db;

import com.ec.rpc.app.Application;
import com.ec.rpc.core.io.FileManager;
import com.ec.rpc.core.log.Logger;

import java.io.File;

public final class ModelHandlerFactory
{
    private static JSONDbHandler jsonDbHandler;

    private ModelHandlerFactory()
    {
    }

    public static ModelHandler getModelHandler(String scope, ModelHandler.TYPE type)
    {
        ModelHandler modelHandlerInstance = null;

        if (type == ModelHandler.TYPE.SQLDB) {
            // Scope is ignored for SQLDB. The repository folder is created before the first
            // handler opens its database file inside it, and errors there are swallowed.
            if (ModelHandlerFactory.jsonDbHandler == null) {
                try {
                    String destFolder = FileManager.getExternalRepositoryPath();

                    File directory = new File(destFolder);

                    if (!directory.exists()) {
                        directory.mkdirs();
                        Logger.log("Directory Created -" + destFolder);
                    }
                } catch (Exception e) {
                }

                ModelHandlerFactory.jsonDbHandler = new JSONDbHandler(Application.getContext());
            }

            modelHandlerInstance = ModelHandlerFactory.jsonDbHandler;
        } else if (type == ModelHandler.TYPE.FILE) {
            if (scope != null) {
                modelHandlerInstance = new JSONFileHandler(scope);
            } else modelHandlerInstance = new JSONFileHandler();
        }

        // Stays null when type matches neither value, such as a null type.
        return modelHandlerInstance;
    }
}
