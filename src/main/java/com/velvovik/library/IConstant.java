package com.velvovik.library;

/**
 * Constants shared by the library module. The app's Constants class implements it; all keys the
 * app uses are declared in Constants itself, so nothing is declared here.
 */
public interface IConstant {
}
