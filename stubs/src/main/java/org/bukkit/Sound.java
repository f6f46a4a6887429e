// Stand-in of the Bukkit API for the ZenveFen build and tests: only the members the plug-in calls.
package org.bukkit;

/**
 * An enum here (an interface with a static valueOf in newer APIs); valueOf throws
 * IllegalArgumentException for an unknown name either way.
 */
public enum Sound {
    BLOCK_NOTE_BLOCK_BELL,
    BLOCK_NOTE_BLOCK_CHIME,
    BLOCK_NOTE_BLOCK_GUITAR,
    BLOCK_NOTE_BLOCK_PLING,
    ENTITY_ENDER_DRAGON_GROWL,
    ENTITY_EVOKER_PREPARE_ATTACK,
    ENTITY_EXPERIENCE_ORB_PICKUP,
    ENTITY_ITEM_BREAK,
    ENTITY_PLAYER_HURT,
    ENTITY_SPLASH_POTION_BREAK,
    ENTITY_VILLAGER_NO,
    ENTITY_WARDEN_DEATH,
    ITEM_BOOK_PAGE_TURN,
    UI_BUTTON_CLICK,
    UI_TOAST_CHALLENGE_COMPLETE
}
