/*
 * A sealed root of draft states, so `when` over its subclasses can be exhaustive.
 */
package com.dalrivio.veflow.bean.type

sealed class ProjectDraftStatue
