/*
 * Hands out the ModelHandler for a requested type. SQLDB returns one shared JSONDbHandler created
 * on first use, after making sure the external repository directory exists. FILE builds a new
 * JSONFileHandler on each call with the given scope, and any other type, null included, yields
 * null.
 */
package com.ec.zizera.internal.db;

import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.internal.io.FileManager;
import com.ec.zizera.internal.log.Logger;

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
            // Created once and cached in the static field; scope plays no part for this type.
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

                // Built after the directory step so the database file's folder exists; a failure
                // there is ignored.
                ModelHandlerFactory.jsonDbHandler = new JSONDbHandler(ZizeraApplication.getContext());
            }

            modelHandlerInstance = ModelHandlerFactory.jsonDbHandler;
        } else if (type == ModelHandler.TYPE.FILE) {
            if (scope != null) {
                modelHandlerInstance = new JSONFileHandler(scope);
            } else modelHandlerInstance = new JSONFileHandler();
        }

        return modelHandlerInstance;
    }
}
