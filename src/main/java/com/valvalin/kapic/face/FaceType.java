/*
 * Declares six package-private constants with no values or behaviour attached.
 */
package com.valvalin.kapic.face;

enum FaceType{
    TO_KID,
    TO_OLD,
    TO_FEMALE,
    TO_MALE,
    V2_AGE,
    V2_GENDER
}
