package shooter.two.purple.outsource.gamecenter;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.preference.PreferenceManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.HashSet;
import java.util.Set;

import shooter.two.purple.main.BubbleShooterOriginal;

/**
 * Queues achievement and score calls in the default SharedPreferences while the game client is not
 * connected, so Save can replay the queued achievements and score later.
 */
public class GameProgress {
	
	/**
	 * Replays every queued unlock and increment and the saved high score, then removes that queue:
	 * the per-id counters, both sets and levelSaved. The app's other default preferences stay.
	 */
	@SuppressLint("NewApi") public void Save(GoogleApiClient _client){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BubbleShooterOriginal._activity);
		
		Set<String> tempAch = sp.getStringSet("pubAch", new HashSet<String>());
		
		for(String ach:tempAch){
			Games.Achievements.unlock(_client,ach);
		}
		
		Set<String> tempAchInc = sp.getStringSet("pubAchInc", new HashSet<String>());
		for(String ach:tempAchInc){
			// The amount is the running total stored under the achievement id itself by
			// IncreamentAchievement, or 0 if that key is missing.
			Games.Achievements.increment(_client, ach,sp.getInt(ach, 0));
		}

		int levelSaved=sp.getInt("levelSaved",0);
		String levelSavedId=sp.getString("levelSavedId",null);
		if(levelSaved>0 && levelSavedId!=null){
			Games.Leaderboards.submitScore(_client, levelSavedId, levelSaved);
		}
		
		Editor edit = sp.edit();
		for(String ach:tempAchInc){
			edit.remove(ach);
		}
		edit.remove("pubAch").remove("pubAchInc").remove("levelSaved").remove("levelSavedId");
		edit.commit();
	}
	
	/**
	 * Sends the increment directly when connected. Offline, it records the id in pubAchInc and
	 * adds to a counter keyed by the id. For example, offline calls with 3 and then 5 store 8,
	 * which Save sends as a single increment of 8.
	 */
	@SuppressLint("NewApi") void IncreamentAchievement(GoogleApiClient _client,String _id,int _amount){
		if(BubbleShooterOriginal._activity.mGoogleApiClient!=null && BubbleShooterOriginal._activity.mGoogleApiClient.isConnected()){
			Games.Achievements.increment(_client, _id,_amount);
		}else{
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BubbleShooterOriginal._activity);
			
			// copy the stored set, the instance returned by getStringSet must not be modified
			Set<String> pubAchInc = new HashSet<String>(sp.getStringSet("pubAchInc", new HashSet<String>()));
			pubAchInc.add(_id);
			
			int cur=sp.getInt(_id, 0);
			
			Editor edit = sp.edit();
			edit.putStringSet("pubAchInc", pubAchInc);
			edit.putInt(_id,cur+_amount);
			
			edit.commit();
		}
	}

	/**
	 * Offline unlocks are kept as a set of ids, so unlocking the same id twice queues it once.
	 */
	@SuppressLint("NewApi") void PublishAchievement(GoogleApiClient _client,String _id){
		//publish achievement leave for later
		if(BubbleShooterOriginal._activity.mGoogleApiClient!=null && BubbleShooterOriginal._activity.mGoogleApiClient.isConnected()){
			Games.Achievements.unlock(_client, _id);
		}else{
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BubbleShooterOriginal._activity);
			// copy the stored set, the instance returned by getStringSet must not be modified
			Set<String> pubAch = new HashSet<String>(sp.getStringSet("pubAch", new HashSet<String>()));
			pubAch.add(_id);
			
			Editor edit = sp.edit();
			edit.putStringSet("pubAch", pubAch);
			edit.commit();
		}
	}
	
	/**
	 * Offline, only the highest score is kept under levelSaved, with its leaderboard id under
	 * levelSavedId; equal or lower scores are dropped. On devices below Honeycomb, offline scores
	 * are not stored at all.
	 */
	@SuppressLint("NewApi") void SubmitScore(GoogleApiClient _client,String _id,int _score){
		if(BubbleShooterOriginal._activity.mGoogleApiClient!=null && BubbleShooterOriginal._activity.mGoogleApiClient.isConnected()){
			Games.Leaderboards.submitScore(_client, _id, _score);
		}else{
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BubbleShooterOriginal._activity);
				int temp=sp.getInt("levelSaved", 0);
				if(_score>temp){
					Editor spe = sp.edit();
					spe.putInt("levelSaved",_score);
					spe.putString("levelSavedId",_id);
					spe.commit();
				}
			}
		}
	}
	
	void SubmitEvent(GoogleApiClient _client,String _id,int _score){
	}
}
