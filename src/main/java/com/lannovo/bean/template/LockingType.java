/*
 * Ordinals run 0 to 3 in declared order, with LockingNone first.
 */
package com.lannovo.bean.template;

/**
 * What a template's media slot accepts; the ordinal is stored in config.json, so the order stays.
 */
public enum LockingType {
    LockingNone, LockingImage, LockingVideo, Locking
}
