package com.ec.rpc.core.io;

/**
 * The storage locations {@link FileManager} builds its paths on; the same as
 * {@link com.ec.rpc.core.IO.ExternalStorage}.
 */
public class ExternalStorage extends com.ec.rpc.core.IO.ExternalStorage {
}
