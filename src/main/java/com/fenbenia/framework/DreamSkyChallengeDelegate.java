package com.fenbenia.framework;

/**
 * @ingroup TachLayer
 * @defgroup DreamSkyChallengeDelegate
 * @{
 */

/**
 * @brief Define the callback methods for notifying challenge/tournament start. 
 */
public interface DreamSkyChallengeDelegate {

	/**
	 * @brief Called when a challenge started.
	 */
	void onChallengeStart(String gameID);

    /**
	 * @brief Called when a tournament started.
	 */
	void onTournmentStart(String tournamentID);
}
/**
 * @}
 */
