/*
 * Stand-in for the converter SDK's data model, which is outside code.
 */
package com.dorvador.sdk.common;

import com.dorvador.local.convert.DataType;

public class Model {

    private final String data;
    private final DataType dataType;

    public Model(String data, DataType dataType) {
        this.data = data;
        this.dataType = dataType;
    }

    public String getData() {
        return data;
    }

    public DataType getDataType() {
        return dataType;
    }
}
