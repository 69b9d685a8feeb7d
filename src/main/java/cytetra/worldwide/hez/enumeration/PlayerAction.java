/*
 * The actions a HezTurn can record as its action.
 */
package cytetra.worldwide.hez.enumeration;

public enum PlayerAction {
   DRAW, PLAY_CARD, SKIP, INIT_GAME, GAME_START, REMATCH, NEXT_DRAW;

}
