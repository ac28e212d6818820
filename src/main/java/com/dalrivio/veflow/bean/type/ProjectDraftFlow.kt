/*
 * A draft state holding a fresh flag; as a plain class, equality is by reference.
 */
package com.dalrivio.veflow.bean.type

class ProjectDraftFlow(val fresh: Boolean) : ProjectDraftStatue()
