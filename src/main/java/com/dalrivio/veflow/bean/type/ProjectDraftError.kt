/*
 * A draft state carrying a message; being a data class, equality compares msg.
 */
package com.dalrivio.veflow.bean.type

data class ProjectDraftError(val msg: String): ProjectDraftStatue()
