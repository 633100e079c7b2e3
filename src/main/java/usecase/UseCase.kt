/*
 * A use case is a single call returning Outcome.Of; SimpleUseCase is another name for the same
 * type.
 */
package usecase

import result.Outcome

fun interface UseCase<T> {
    fun execute(): Outcome.Of<T>
}

typealias SimpleUseCase<T> = UseCase<T>
