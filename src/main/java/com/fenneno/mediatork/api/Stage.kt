package com.fenneno.mediatork.api

/**
 * Pipeline execution stages. Used with [PipelineBehavior.stage].
 */
sealed class Stage {
    /**
     * Sealed, so a when over stages is exhaustive. Data objects compare and print by name.
     */
    data object Pre : Stage()
    data object Default : Stage()
    data object Post : Stage()
}
