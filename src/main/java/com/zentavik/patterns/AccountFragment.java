/*
 * Links Google sign-in, Firebase Auth, the Firebase Realtime Database and Play Games leaderboards
 * to the app's local game database. onCreate builds the sign-in client and copies local progress
 * (pack levels, in-progress scores, pack statuses and user fields) into localSave. onStart either
 * reuses the signed-in account or calls startSignIn. The 9001 result flows through
 * onActivityResult, firebaseAuthWithGoogle and onAccountReady, which sets userRef and may load the
 * remote save, merge it and write it back into the DAOs. Actions that need an account record a
 * PendingAction, which onAccountReady replays. The fields account, userRef and localSave and the
 * application flags autoSignIn and reloadRemoteSave are shared across these steps.
 */
package com.zentavik.patterns;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zentavik.genius.TutorialLevel;
import com.zentavik.genius.LevelSpec;
import com.zentavik.db.DaoGame;
import com.zentavik.db.DaoPackInfo;
import com.zentavik.db.DaoUser;
import com.zentavik.db.Game;
import com.zentavik.db.PackInfo;
import com.zentavik.db.User;
import com.zentavik.patterns.prefs.PrefsHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class AccountFragment extends Fragment {

    /**
     * Every value except NO_ACTION maps to one show method in onAccountReady's switch; NO_ACTION
     * matches no case, so sign in just completes.
     */
    public enum PendingAction { // The user-requested action waiting for login to complete
        NO_ACTION, LEADERBOARDS, GENIUS_LEADERBOARD, RELAX_LEADERBOARD, PROFIL_GPLAY};
    /**
     * Set by startSignIn and reset to NO_ACTION by each show method once an account exists, so a
     * replayed action runs only once.
     */
    PendingAction pendingAction = PendingAction.NO_ACTION;

    /**
     * Requested as an extra scope when onCreate builds the sign-in options.
     */
    String profileScope = Scopes.PROFILE;
    /**
     * Null while signed out. onAccountReady compares it by reference with the new account to
     * decide whether the remote save must be loaded.
     */
    public GoogleSignInAccount account;
    public GoogleSignInClient signInClient;
    /**
     * Points to users/<firebase uid>. It is null until onAccountReady runs and is cleared again on
     * sign out; most writes check it first.
     */
    DatabaseReference userRef;
    public DaoGame daoGame;
    public DaoUser daoUser;
    public DaoPackInfo daoPackInfo;
    User user;
    /**
     * Built from the DAOs in onCreate and replaced by the merged result in applyRemoteSave. It is
     * the source for uploadLocalSave and uploadField.
     */
    SaveGame localSave = new SaveGame();
    /**
     * Replaced from the database snapshot; it becomes null when the remote game node is empty.
     */
    SaveGame remoteSave = new SaveGame();
    public FirebaseAuth auth;
    /**
     * Dismissed and nulled both in onStop and when the remote save arrives; the null checks keep a
     * second dismiss from running.
     */
    ProgressDialog progressDialog = null;
    /**
     * Filled asynchronously by loadPlayer; uploadUserInfos and uploadPseudo read it.
     */
    Player player = null;

    /**
     * Returns true only for ConnectionResult.SUCCESS. A user-resolvable error also shows the Play
     * Services dialog with request code 2404, but still returns false, so onStart skips all
     * sign-in work.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(getActivity());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(getActivity(), resultCode,
                        2404).show();
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Fetches the Play Games player asynchronously. On success it stores the player, asks the
     * UserActivity host to show it and, if the pseudo flag is still set, replaces the pseudo with
     * the Play Games display name and clears the flag. onAccountReady calls this only when the
     * host is a UserActivity, which the cast relies on.
     */
    private void loadPlayer() {
        if (account != null) {
            Games.getPlayersClient(getContext(), account)
                    .getCurrentPlayer()
                    .addOnSuccessListener(new OnSuccessListener<Player>() {
                        @Override
                        public void onSuccess(Player currentPlayer) {
                            player = currentPlayer;
                            ((UserActivity) AccountFragment.this.getActivity()).showPlayerInfo();
                            //Si l'utilisateur a un pseudo temporaire, le remplacer par celui de google play.
                            if (PrefsHelper.isUserPseudo(getActivity()) ) {
                                uploadPseudo();
                                PrefsHelper.setUserPseudo(getActivity(), false);
                            }
                        }
                    });

        }
    }

    /**
     * Called when the sign-in result is a failure, so onStart does not start a new sign-in loop.
     */
    private void clearSignInFlag() {
        CheckoutApplication.from(getActivity()).autoSignIn = false; // Don't start an automatic sign in
        // attempt on the next start after a failed sign in.
    }

    /**
     * Does nothing without a signed-in account; the same holds for submitGeniusScore.
     */
    public void submitRelaxScore(int score) {
        if (account != null)
            Games.getLeaderboardsClient(getActivity(), account)
                    .submitScore(getString(R.string.leaderboard_relax_id), score);
    }

    /**
     * Writes a UserInfos record under users/<uid>/infos. The language defaults to "" and the
     * display name stays null until loadPlayer has stored a player. Nothing is written without
     * both userRef and account.
     */
    public void uploadUserInfos () {
        FirebaseUser authUser = FirebaseAuth.getInstance().getCurrentUser();
        String lang ="";
        if (getResources().getConfiguration().locale!=null)
            lang = getResources().getConfiguration().locale.getLanguage();
        String displayName=null;
        if (player!=null) {
            displayName=player.getDisplayName();
        }
        String personName ="";
        if (account!=null)
            personName = account.getGivenName();
        UserInfos userInfos = new UserInfos(authUser.getEmail(), displayName,"",personName,"",lang);
        if (userRef!=null && account!=null)
            userRef.child("infos").setValue(userInfos);
    }

    /**
     * Writes only the user_pseudo child, so the other infos fields stay as they are. A null
     * display name writes nothing.
     */
    public void uploadPseudo () {
        if (userRef!=null && account!=null) {
            String pseudo = player.getDisplayName();
            if (pseudo != null)
                userRef.child("infos").child("user_pseudo").setValue(pseudo);
        }
    }

    /**
     * Submits the local scores before opening the leaderboard, so it shows the current values.
     * Without an account it starts sign in and stores GENIUS_LEADERBOARD, so onAccountReady
     * reopens it after login.
     */
    public void showGeniusLeaderboard() {
        if (account != null) {
            submitLocalScores();
            Games.getLeaderboardsClient(getActivity(), account)
                    .getLeaderboardIntent(getString(R.string.leaderboard_genius_id))
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            // 9004 is not handled in onActivityResult; the result only reaches
                            // super.
                            startActivityForResult(intent, 9004);
                        }
                    });
            pendingAction = PendingAction.NO_ACTION;
        }
        else
            startSignIn(PendingAction.GENIUS_LEADERBOARD);
    }

    /**
     * Same flow as showGeniusLeaderboard, but opens the list of all leaderboards and stores
     * LEADERBOARDS when sign in is needed.
     */
    public void showAllLeaderboards() {
        if (account!= null) {
            submitLocalScores();
            Games.getLeaderboardsClient(getActivity(), account)
                    .getAllLeaderboardsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            startActivityForResult(intent, 9004);
                        }
                    });
            pendingAction = PendingAction.NO_ACTION;
        }
        else
            startSignIn(PendingAction.LEADERBOARDS);
    }

    /**
     * Opens the Play Games settings screen. It submits no scores and stores PROFIL_GPLAY when sign
     * in is needed.
     */
    public void showGamesSettings() {
        if (account!= null) {
            Games.getGamesClient(getActivity(), account)
                    .getSettingsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            startActivityForResult(intent, 9004);
                        }
                    });
            pendingAction = PendingAction.NO_ACTION;
        }
        else
            startSignIn(PendingAction.PROFIL_GPLAY);
    }

    /**
     * Same flow as showGeniusLeaderboard for the relax leaderboard id.
     */
    public void showRelaxLeaderboard() {
        if (account != null) {
            submitLocalScores();
            Games.getLeaderboardsClient(getActivity(), account)
                    .getLeaderboardIntent(getString(R.string.leaderboard_relax_id))
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            startActivityForResult(intent, 9004);
                        }
                    });
            pendingAction = PendingAction.NO_ACTION;
        }
        else
            startSignIn(PendingAction.RELAX_LEADERBOARD);
    }

    /**
     * Both flags are cleared before the asynchronous Google sign out, so they are false even if
     * that call fails. On success Firebase is signed out too, the cached account, player and
     * userRef are dropped, and HomeActivity is started.
     */
    public void signOut () {
        PrefsHelper.setHasConnected(getActivity(), false);
        CheckoutApplication.from(getActivity()).autoSignIn = false;
        signInClient.signOut()
                .addOnCompleteListener(getActivity(),
                        new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                if (task.isSuccessful()) {
                                    // successfully signed out
                                    auth.signOut();
                                    userRef=null;
                                    account=null;
                                    player = null;

                                    Intent intent = new Intent(getActivity(), HomeActivity.class);
                                    startActivity(intent);
                                } else {
                                    // showError builds a dialog from the exception's status code.
                                    showError(task.getException(), "signOut() failed!");
                                }
                            }
                        });
    }

    /**
     * Submits the scores of the user row as it is now.
     */
    public void submitLocalScores() {
        // Reads the user row again, so the scores are the latest stored values rather than the
        // snapshot taken in onCreate; the field user is refreshed as well.
        user = daoUser.getUser();
        submitGeniusScore(user.getScoreGenius());
        submitRelaxScore(user.getScoreRelax());
    }

    /**
     * Without an account it only signs in, using NO_ACTION, so the profile screen is not opened
     * after login.
     */
    public void openUserProfile() {
        if (account != null) {
            Intent intent = new Intent(getActivity(), UserActivity.class);
            startActivity(intent);
        }
        else startSignIn(PendingAction.NO_ACTION);
    }

    /**
     * Only request 9001 is handled; super is called for every code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 9001: result of the Google sign in intent
        if (requestCode == 9001) {
            Task<GoogleSignInAccount> task =
                    GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign in failed or was cancelled. This local
                // variable shadows the field on purpose: the field must keep the previous account
                // for onAccountReady's comparison.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                Bundle params = new Bundle();
                params.putString("sign_up_method", "google");
                if (getActivity()!=null)
                    ((BaseActivity)getActivity()).lifecycleTracker.logEvent("login", params);
                // Marks later analytics events as coming from a logged-in user.
                if (getActivity()!=null) {//For User analytics
                    Bundle userParams = new Bundle();
                    userParams.putString("logged", "true");
                    ((BaseActivity)getActivity()).lifecycleTracker.firebaseAnalytics.setDefaultEventParameters(userParams);
                }
                // Continues by exchanging the Google ID token for a Firebase session.
                firebaseAuthWithGoogle(account);

            } catch (ApiException e) {
                // The ApiException status code indicates the detailed failure reason.
                clearSignInFlag();
                String message = getString(R.string.signin_other_error);
                Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the sign-in client and copies local progress into localSave. uploadLocalSave relies
     * on this copy when no remote save exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The ID token requested here is what firebaseAuthWithGoogle turns into a Firebase
        // credential.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestIdToken(getString(R.string.webclient_id))
                .requestServerAuthCode(getString(R.string.webclient_id), false)
                .requestScopes(new Scope(profileScope))
                .requestEmail()
                .build();
        signInClient = GoogleSignIn.getClient(getActivity(), gso);
        auth = FirebaseAuth.getInstance();

        //Init local variables
        this.daoGame = CheckoutApplication.from(getActivity()).gameDao;
        this.daoUser = CheckoutApplication.from(getActivity()).userDao;
        this.daoPackInfo = CheckoutApplication.from(getActivity()).packInfoDao;
        this.user = daoUser.getUser();

        // Pack infos keyed by levelKey; a missing key counts as status 0.
        Map<String, PackInfo> infos = this.daoPackInfo.getAllPackInfo();
        //Manage database
        for (String id : PacksActivity.GENIUS_PACK_IDS) {
            LevelSpec spec = LevelSpec.fromKey(id);
            Game game = this.daoGame.getGame(spec.category, spec.levelKey, 0);
            int level = this.daoGame.getLastFinishedGameLevel(game);
            localSave.setLevelOfPack(spec.levelKey, level);
            if (game != null) localSave.setScoreEncoursOfPack(spec.levelKey, game.getSectionScore());
            else localSave.setScoreEncoursOfPack(spec.levelKey, 0);
            if (!spec.hintEnabled) {
                PackInfo packInfo = infos.get(spec.levelKey);
                int statut = (packInfo!=null) ? packInfo.getStatut() : 0;
                localSave.setStatutOfPack(spec.levelKey, statut);
            }
        }
        //Relax
        for (String id : PacksActivity.RELAX_PACK_IDS) {
            LevelSpec spec = LevelSpec.fromKey(id);
            Game game = this.daoGame.getGame(spec.category,spec.levelKey, 0);
            int level = this.daoGame.getLastFinishedGameLevel(game);
            localSave.setLevelOfPack(spec.levelKey, level);
            if (game!=null) localSave.setScoreEncoursOfPack(spec.levelKey,game.getSectionScore());
            else localSave.setScoreEncoursOfPack(spec.levelKey, 0);
            if (!spec.hintEnabled) {
                PackInfo packInfo = infos.get(spec.levelKey);
                int statut = (packInfo!=null) ? packInfo.getStatut() : 0;
                localSave.setStatutOfPack(spec.levelKey, statut);
            }
        }
        //Tutorial
        LevelSpec spec = new TutorialLevel();
        int level = this.daoGame.getLastFinishedGameLevel(spec);
        localSave.setLevelOfPack(spec.levelKey, level);
        // Copies the user-row fields that applyRemoteSave later writes back from the merged save.
        localSave.setPro_version(user.getPro_version());
        localSave.setFriends_invited(user.isFriendsInvited());
        localSave.setInvited_type(user.getInvitedType());
        localSave.setCoins(user.getCoins());
        localSave.setScore_relax(user.getScoreRelax());
        localSave.setScore_genius(user.getScoreGenius());
        localSave.setNb_moves_genius(user.getNbMovesGenius());
        localSave.setNb_moves_relax(user.getNbMovesRelax());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without Play Services nothing below runs, so there is neither auto sign-in nor an
        // account.
        if (checkPlayServices()) {

            // onAccountReady is later called with this same object, so its account-change test is
            // false here and only reloadRemoteSave can trigger a load.
            account = GoogleSignIn.getLastSignedInAccount(getActivity());
            boolean enabled = CheckoutApplication.from(getActivity()).autoSignIn;
            // && binds tighter than ||. When autoSignIn is false the method returns without doing
            // anything. When it is true and both the Google account and the Firebase user exist,
            // onAccountReady runs. Example: account present, Firebase user null, flag true, which
            // leads to startSignIn.
            if (account != null && auth.getCurrentUser() != null || !enabled) {
                if (enabled)
                    onAccountReady(account);
                return;
            }
            // Sign in was requested but no account is connected: start sign in again.
            startSignIn(PendingAction.NO_ACTION);
        }
    }

    /**
     * Dismisses any open progress dialog, so none stays shown after the fragment stops.
     */
    @Override
    public void onStop() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onStop();
    }

    /**
     * Reads users/<uid>/game once; the listener removes itself in its first callback. error is
     * passed to unionWith, and upload decides whether the merged save is pushed back. Nothing
     * happens while userRef is null.
     */
    public void loadRemoteSave (boolean upload, boolean error) {
        if (userRef != null) {
            userRef.child("game").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Firebase returns a Map for an object node and null when no data exists
                    // there.
                    Map map = (Map) dataSnapshot.getValue();
                    // An empty node gives no remote save, and the local one is uploaded instead.
                    remoteSave = (map != null) ? new SaveGame(map) : null;
                    //Remove the listener immediately after
                    userRef.child("game").removeEventListener(this);
                    // getActivity may be null after the fragment is detached. The instanceof tests
                    // are then false, and reloadRemoteSave is not cleared.
                    FragmentActivity activity = getActivity();
                    if (remoteSave != null) {
                        applyRemoteSave(error);
                        if (activity instanceof HomeActivity)
                            ((HomeActivity)activity).setupModeButtons();
                        if (activity instanceof BaseDrawerActivity) {
                            ((BaseDrawerActivity) activity).refreshMenu();
                        }
                    } else
                        uploadLocalSave();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    // With upload true the merged local save is pushed back. Otherwise
                    // reloadRemoteSave is cleared, so the next onAccountReady for the same account
                    // skips reloading.
                    if (upload)
                        uploadLocalSave();
                    else if (activity !=null)
                        CheckoutApplication.from(activity).reloadRemoteSave = false;

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }

    /**
     * Writes nothing unless a Firebase user exists and finished_levels has at least one entry;
     * otherwise the remote node is left as it is. setValue replaces the whole game node, stamped
     * with date_maj.
     */
    public void uploadLocalSave() {

        if (FirebaseAuth.getInstance().getCurrentUser() != null && !localSave.finished_levels.isEmpty()) {
            localSave.setDate_maj(currentTimestamp());
            userRef.child("game").setValue(localSave);
        }
    }

    public void submitGeniusScore(int score) {
        if (account != null) {
            Games.getLeaderboardsClient(getActivity(), account)
                    .submitScore(getString(R.string.leaderboard_genius_id), score);
        }
    }

    /**
     * Needs a signed-in Firebase user, because getUid is read at once. It marks the user as
     * connected and points userRef at the user's node.
     */
    private void onAccountReady(GoogleSignInAccount signedAccount) {
        PrefsHelper.setHasConnected(getActivity(), true);
        userRef = FirebaseDatabase.getInstance().getReference("users/" + auth.getCurrentUser().getUid());
        // Must run before account is reassigned below: the reference comparison needs the previous
        // account. The remote save is loaded when the account changed, or when reloadRemoteSave was
        // set by startSignIn.
        if (account != signedAccount || CheckoutApplication.from(getActivity()).reloadRemoteSave) {
            loadRemoteSave(false, false);
        }
        account = signedAccount;
        // loadRemoteSave only registers a listener, so the replayed action below runs before any
        // merge is applied. Each show method now sees the account, runs its action and resets
        // pendingAction.
        switch (pendingAction) {
            case LEADERBOARDS:
                showAllLeaderboards();
                break;
            case GENIUS_LEADERBOARD:
                showGeniusLeaderboard();
                break;
            case RELAX_LEADERBOARD:
                showRelaxLeaderboard();
                break;
            case PROFIL_GPLAY:
                showGamesSettings();
                break;
        }
        // Loading the player only when the host is a UserActivity matches the cast in loadPlayer's
        // callback.
        if (getActivity() instanceof UserActivity)
            loadPlayer();
        if (getActivity() instanceof BaseDrawerActivity) {
            ((BaseDrawerActivity)getActivity()).refreshMenu();
        }
    }

    /**
     * Merges remoteSave into localSave with unionWith and writes the result into the local
     * database. Missing game rows are added, positive pack statuses are updated, and the user row
     * is overwritten.
     */
    public void applyRemoteSave(boolean error) {
        //Check merging strategy between local and remote save
        localSave = localSave.unionWith(remoteSave, error);
        //Update local database. Adds only non existing levels.
        for (String id : localSave.finished_levels.keySet()) {
            // Keys that do not parse to a LevelSpec are skipped.
            LevelSpec spec = LevelSpec.fromKey(id);
            if (spec!=null) {
                int level = localSave.getLevelOfPack(id);
                Game game = this.daoGame.getGame(spec.category, id, level);
                // Only missing rows are created and existing rows are never changed. Example:
                // merged level 5 with no game row at level 5 calls createGame(category, id, 5, 1,
                // score). Level 0 creates nothing.
                if (game == null && level > 0) {
                    int score = (localSave.getScoreEncoursOfPack(id) != 0) ? localSave.getScoreEncoursOfPack(id) : 0;
                    this.daoGame.createGame(spec.category, id, level, 1, score);
                }
            }
        }
        //Update root packinfo database
        for (String id : localSave.info_levels.keySet()) {
            int statut = localSave.getStatutOfPack(id);
            // Only positive statuses are written, so a status of 0 in the merged save never resets
            // a local one.
            if (statut > 0) {
                ContentValues statutValues = new ContentValues();
                statutValues.put("STATUT", statut);
                daoPackInfo.updatePackInfo(id, statutValues);
            }
        }
        //Update root user database
        User localUser = daoUser.getUser();
        ContentValues values = new ContentValues();
        values.put("PRO_VERSION", localSave.getPro_version());
        values.put("FRIENDS_INVITED", localSave.getFriends_invited());
        values.put("COINS", localSave.getCoins());
        values.put("SCORE_GENIUS", localSave.getScore_genius());
        values.put("NB_MOVES_GENIUS", localSave.getNb_moves_genius());
        values.put("SCORE_RELAX", localSave.getScore_relax());
        values.put("NB_MOVES_RELAX", localSave.getNb_moves_relax());
        values.put("INVITED_TYPE", localSave.getInvited_type());
        daoUser.updateUser(localUser.getId(), values, true);
        // The preference is only ever switched on here, never off.
        if (localSave.getNeurastyle_activated()) {
            PrefsHelper.setNeurastyleActivated(getActivity(), true);
        }
    }

    /**
     * Uses the device's default time zone; the pattern yields a 19-character 24-hour timestamp,
     * stored as date_maj.
     */
    public String currentTimestamp() {
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(date);
    }

    /**
     * The field name doubles as the child key under game, so only coins, pro_version,
     * neurastyle_activated and info_levels are written. Any other name leaves fieldValue at -1 and
     * writes nothing.
     */
    public void uploadField(String field) {
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            if (userRef != null) {
                int fieldValue = -1;
                switch (field) {
                    case "coins":
                        fieldValue = 0; break;
                    case "pro_version":
                        fieldValue = 1; break;
                    case "neurastyle_activated":
                        fieldValue = 2; break;
                    case "info_levels":
                        fieldValue = 3; break;
                }
                switch (fieldValue) {
                    case 0:
                        // date_maj and the value are two separate setValue calls, not one atomic
                        // update.
                        userRef.child("game").child("date_maj").setValue(currentTimestamp());
                        userRef.child("game").child(field).setValue(localSave.getCoins());
                        break;
                    case 1:
                        userRef.child("game").child("date_maj").setValue(currentTimestamp());
                        userRef.child("game").child(field).setValue(localSave.getPro_version());
                        break;
                    case 2:
                        userRef.child("game").child("date_maj").setValue(currentTimestamp());
                        userRef.child("game").child(field).setValue(localSave.getNeurastyle_activated());
                        break;
                    case 3:
                        userRef.child("game").child("date_maj").setValue(currentTimestamp());
                        userRef.child("game").child(field).setValue(localSave.getInfo_levels());
                        break;
                }
            }
        }
    }

    /**
     * Setting autoSignIn lets onStart retry sign in. Setting reloadRemoteSave makes onAccountReady
     * reload the remote save even for the same account.
     */
    public void startSignIn(PendingAction action) {
        // Stored here and replayed by onAccountReady once Firebase sign in succeeds.
        pendingAction = action;
        CheckoutApplication app = CheckoutApplication.from(getActivity());
        app.autoSignIn = true;
        app.reloadRemoteSave = true;
        Intent signInIntent = signInClient.getSignInIntent();
        // 9001: request code handled in onActivityResult
        AccountFragment.this.getActivity().startActivityForResult(signInIntent, 9001);
    }

    /**
     * Builds a Firebase credential from the Google ID token requested in onCreate. Only the
     * success branch acts: it runs onAccountReady, logs a "firebase" login event, sets the pseudo
     * flag and uploads the user infos.
     */
    private void firebaseAuthWithGoogle(final GoogleSignInAccount account) {

        AuthCredential credential = com.google.firebase.auth.GoogleAuthProvider.getCredential(account.getIdToken(), null);
        auth.signInWithCredential(credential)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {

                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            onAccountReady(account);
                            Bundle params = new Bundle();
                            params.putString("sign_up_method", "firebase");
                            if (getActivity()!=null)
                                ((BaseActivity)getActivity()).lifecycleTracker.logEvent("login", params);
                            // Set after onAccountReady, but loadPlayer's callback runs later, so
                            // it still sees this flag, uploads the Play Games name and clears it.
                            PrefsHelper.setUserPseudo(getActivity(),true);
                            uploadUserInfos();
                        }

                    }
                });
    }

    /**
     * Formats the status_exception_error string with the caller's label, the ApiException status
     * code (0 for any other exception) and the exception itself. It then shows the message in a
     * dialog with only an OK button.
     */
    private void showError(Exception exception, String code) {

        String message = getString(R.string.status_exception_error, code,
                exception instanceof ApiException ? ((ApiException)exception).getStatusCode() : 0, exception);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();
    }

}
