/*
 * A singleton draft state with no data, compared by identity.
 */
package com.dalrivio.veflow.bean.type

object ProjectDraftEffect : ProjectDraftStatue()
