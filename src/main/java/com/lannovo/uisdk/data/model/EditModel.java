package com.lannovo.uisdk.data.model;

/**
 * The editing state a handler of the image editor works on.
 */
public class EditModel {
}
