/*
 * Stand-in for the converter SDK's DataType, which is outside code: only the values that the
 * project's files use.
 */
package com.dorvador.local.convert;

public enum DataType {
    JSON,
    XML
}
