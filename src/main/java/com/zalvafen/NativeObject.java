package com.zalvafen;

/**
 * Base of the engine classes whose state lives in the native library; it holds no Java state.
 */
public class NativeObject {
}
