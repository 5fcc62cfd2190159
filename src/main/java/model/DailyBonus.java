/*
 * Empty serializable type; GanaCoinsActivity only checks whether a session holds one.
 */
package model;

import java.io.Serializable;

public class DailyBonus implements Serializable
{
}
