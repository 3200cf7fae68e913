package com.dravorio.masterblock.levels;

import android.content.Context;
import android.content.res.Resources;

import com.dravorio.masterblock.R;

public class LevelPacks
{		
	// getLevelCode: Get the numeric code of a level from its pack and level codes
	public static int getLevelCode(int levelPack, int levelCode)
	{

		int code;
		switch(levelPack)
		{
		case 0:
			code = 10000 + (levelCode + 1);
			return (code);
		case 1:
			code = 20000 + (levelCode + 1);
			return(code);
		case 2:
			code = 30000 + (levelCode + 1);
			return(code);
		case 3:
			code = 40000 + (levelCode + 1);
			return(code);
		default:
			code = 0;

		}
		return code;
	}

	// getLevelName: Return the name of the level
	public static String getLevelName(int packCode, int levelCode)
	{
		String s;
		switch(packCode)
		{
		case 0:	
			s = "beginner_" + String.valueOf((levelCode + 1));
			return(s);
		case 1:
			s = "standard_" + String.valueOf((levelCode + 1));
			return(s);
		case 2:
			s = "difficult_" + String.valueOf((levelCode + 1));
			return(s);
		case 3:
			s = "expert_" + String.valueOf((levelCode + 1));
			return(s);
		}
		return null;
	}
		
	// getPackName: Return the name of the level pack based on its packCode
	public static String getPackName(Context context, int packCode)
	{
		String value = null;
		Resources resources = context.getResources();
		switch(packCode)
		{
		case 0:
			value = resources.getString(R.string.level_pack_beginner);
			break;
		case 1:
			value = resources.getString(R.string.level_pack_standard);
			break;
		case 2:
			value = resources.getString(R.string.level_pack_difficult);
			break;
		case 3:
			value = resources.getString(R.string.level_pack_expert);
			break;
		}
		return value;
	}
	
	// getMoveLimit: get the maximum amount of moves for each level
	public static int getMoveLimit(int levelPack)
	{
		 int maxMoves;
		 
		 switch(levelPack)
		 {
		 case 0:
			 maxMoves = 127;
			 break;
		 case 1:
		 case 2:	 
			 maxMoves = 180;
			 break;
		 case 3:
			 maxMoves = 270;
			 break;
		 default:
			 maxMoves = Integer.MAX_VALUE;
		 }
		 return maxMoves;
	}

	// getLevelCount: get the number of levels in a levelPack
	// Return: int LevelCount
	// 0 - Beginner, 1- Standard, 2- Difficult, 3- Expert
	public static int getLevelCount(int levelPack)
	{
		 int count;
		 switch(levelPack){
			 case 0:
				 count = 150;
				 break;
			 case 1:
			 case 2:  // fallthrough
				 count = 200;
				 break;
			 case 3:
				 count = 300;
				 break;
			 default:
				 count = 0;
		 } 
		 return count;
		}
}
