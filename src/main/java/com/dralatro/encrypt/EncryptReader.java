package com.dralatro.encrypt;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * The stream LibFACPersonalCenterHelper.readPCFile reads the shared profile file through. That
 * file is written by another app of the account system, whose encoding this project does not
 * have, so the bytes are handed on as they are stored: a plain Properties file reads, any other
 * yields no usable keys. Nothing calls readPCFile today.
 */
public class EncryptReader extends FileInputStream {

    public EncryptReader(String path) throws FileNotFoundException {
        super(path);
    }
}
