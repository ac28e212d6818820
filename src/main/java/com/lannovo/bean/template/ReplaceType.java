/*
 * Seven positions; ordinals follow the declared order, with TypeBG first.
 */
package com.lannovo.bean.template;

/**
 * Where a replaceable item of a template sits.
 */
public enum ReplaceType {
    TypeBG, TypePip, TypeWater, TypeWord, TypeTitle, TypeEnding, TypeCover
}
