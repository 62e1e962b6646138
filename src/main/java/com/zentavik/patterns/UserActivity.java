/*
 * A profile screen showing the player's grade, XP totals per mode, pending points for the pack
 * named in the intent, and Play Games sign-in state. onCreate inflates content_user into the
 * skeleton's stub and derives the current and next grade from the summed scores. It then fills the
 * progress bar and wires buttons to signInFragment for leaderboards, sign-in and games settings.
 * showPlayerInfo must run after the grades are computed, since it builds the grade label from
 * currentGrade and the fragment's player and account. awaitingSignIn links a trip to games
 * settings with the check in onResume.
 */
package com.zentavik.patterns;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Player;
import com.zentavik.genius.LevelSpec;
import com.zentavik.db.Game;
import com.zentavik.db.Level;
import com.zentavik.patterns.prefs.GradeInfo;
import com.zentavik.patterns.prefs.LevelTable;

import java.text.NumberFormat;

public class UserActivity extends BaseDrawerActivity {
    ImageView profileImage;
    ImageManager.OnImageLoadedListener imageLoadedListener;
    TextView gradeLabel;
    TextView signedInText;
    TextView signInText;
    SignInButton signInButton;
    /**
     * Set in onCreate before showPlayerInfo reads currentGrade.grade; nextGrade equals
     * currentGrade at the top grade.
     */
    GradeInfo currentGrade, nextGrade;
    /**
     * True only while the user is away in games settings, where they can sign out.
     */
    boolean awaitingSignIn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.squelette);
        awaitingSignIn = false;

        Intent intent = getIntent();
        // Both extras are needed to look up pending points; if either is missing, no pending
        // points are shown.
        String modeGeniusRelax = intent.getStringExtra("mode");
        String levelPack = intent.getStringExtra("pack");

        LinearLayout layoutSquelette = findViewById(R.id.layout_squelette);
        layoutSquelette.setBackgroundResource(R.drawable.fond_appli_general);

        super.setMainBackground();

        // The stub must be inflated before the content_user views below can be found.
        ViewStub stub = findViewById(R.id.layout_stub);
        stub.setLayoutResource(R.layout.content_user);
        stub.inflate();

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.show();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        ImageView icon_home = findViewById(R.id.icon_home);
        ImageView classementRelaxButton = findViewById(R.id.classementRelaxButton);
        ImageView classementGeniusButton = findViewById(R.id.classementGeniusButton);

        classementGeniusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchingActivity = true;
                signInFragment.showGeniusLeaderboard();
            }
        });

        classementRelaxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchingActivity = true;
                signInFragment.showRelaxLeaderboard();
            }
        });

        profileImage = findViewById(R.id.user_profil_image);
        TextView pointsXp = findViewById(R.id.pointsXp);
        final TextView pointsXpAVenir = findViewById(R.id.pointsXpAVenir);
        final TextView pointsXpRelax = findViewById(R.id.pointsXpRelax);
        final TextView pointsXpGenius = findViewById(R.id.pointsXpGenius);
        gradeLabel = findViewById(R.id.gradeLabel);
        TextView gradeLabelSuivant = findViewById(R.id.gradeLabelSuivant);
        ProgressBar progressBar = findViewById(R.id.gradeProgressBar);

        signedInText = findViewById(R.id.signed_in);
        signInText = findViewById(R.id.sign_in);

        signInButton = findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signInFragment.startSignIn(AccountFragment.PendingAction.NO_ACTION);
            }
        });

        ImageView account = findViewById(R.id.user_profil_image);
        account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flags that onResume should check whether an account still exists after returning
                // from settings.
                awaitingSignIn = true;
                signInFragment.showGamesSettings();
            }
        });

        //only one score for grade

        int xp = user.getScoreRelax() + user.getScoreGenius();
        int xpToNextGrade;
        // LevelTable.levels is indexed by grade; the top grade is its own next grade (a full bar
        // and no next-grade text).
        currentGrade = LevelTable.findLevel(xp);
        // Example: with currentGrade minXp 1000, next minXp 3000 and xp 1600, xpToNextGrade is
        // 1400 and the bar shows 600 * 100 / 2000 = 30. At the top grade the bar is set to 100,
        // which also avoids dividing by zero.
        nextGrade = LevelTable.levels[Math.min(currentGrade.grade + 1, LevelTable.levels.length - 1)];

        Typeface montserrat = Typeface.createFromAsset(getAssets(), "fonts/montserrat.ttf");
        gradeLabel.setTypeface(montserrat);

        xpToNextGrade = nextGrade.minXp - xp;
        int xpProgress = xp - currentGrade.minXp;
        gradeLabelSuivant.setText(getString(R.string.gradeLabelSuivant, NumberFormat.getInstance().format(xpToNextGrade), nextGrade.grade, NumberFormat.getInstance().format(nextGrade.minXp)));
        if (nextGrade == currentGrade) gradeLabelSuivant.setVisibility(View.INVISIBLE);
        progressBar.setProgress(nextGrade == currentGrade ? 100 : xpProgress * 100 / (nextGrade.minXp - currentGrade.minXp));
        // At grade 0 the label is hidden, though showPlayerInfo still fills in its text.
        if (currentGrade.grade == 0) {
            gradeLabel.setVisibility(View.INVISIBLE);
        }

        pointsXpGenius.setText(NumberFormat.getInstance().format(user.getScoreGenius()));
        pointsXpRelax.setText(NumberFormat.getInstance().format(user.getScoreRelax()));
        Game game = null;
        Level level = null;
        boolean pointsAvenir = false;
        if (levelPack != null && modeGeniusRelax != null) {
            game = gameDao.getGame(modeGeniusRelax, levelPack, 0);
        }
        // A pack with no game yet has no pending points.
        if (game != null) {

            // The level is the one at the game's real level within the same mode and pack.
            level = levelDao.getLevel(modeGeniusRelax, levelPack, game.getRealLevel());
            // Points are pending when the section score is non-zero, unless the player is on the
            // last sublevel with the game finished. Example: nbSublevel 5 and sublevel 3 shows
            // them; sublevel 5 with finished true hides them.
            if (game.getSectionScore() != 0 && ((level.getNbSublevel() == level.getSublevel() && !game.getFinished())
                    || (level.getNbSublevel() != level.getSublevel()))) {
                pointsAvenir = true;
            }
        }
        pointsXp.setText(NumberFormat.getInstance().format(xp));

        if (pointsAvenir) {
            pointsXpAVenir.setText(getString(R.string.grade_xp_a_venir, game.getSectionScore()));
            pointsXpAVenir.setVisibility(View.VISIBLE);
            // A final copy is made so the click listener can read the level.
            final Level dialogLevel = level;
            LevelSpec levelSpec = LevelSpec.fromKey(levelPack);
            // The pack's title is found by resource name, levelKey + "_label", in this package.
            int labelId = getResources().getIdentifier(levelSpec.levelKey + "_label", "string", getPackageName());
            final String titreNiveau = getResources().getString(labelId);
            pointsXpAVenir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(UserActivity.this, R.style.AlertDialogInfo);

                    LayoutInflater inflater = getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.dialog_xp_points_a_venir, null);
                    dialogBuilder.setView(dialogView);
                    // Example: realLevel 10, nbSublevel 5, sublevel 2 gives pointsLevel 15 and 13
                    // shown in the explanation.
                    int pointsLevel = dialogLevel.getRealLevel() + dialogLevel.getNbSublevel();
                    int pointsRelativeLevel = pointsLevel - dialogLevel.getSublevel();
                    final androidx.appcompat.app.AlertDialog xpDialog = dialogBuilder.create();

                    final TextView ok = dialogView.findViewById(R.id.buttonOk);
                    final TextView textLabel = dialogView.findViewById(R.id.textExplication);

                    textLabel.setText(getString(R.string.xp_points_a_venir_explication,
                            NumberFormat.getInstance().format(pointsRelativeLevel), titreNiveau.toUpperCase()));

                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            xpDialog.dismiss();
                        }
                    });

                    xpDialog.show();
                }
            });
        } else {
            pointsXpAVenir.setVisibility(View.INVISIBLE);
        }

        icon_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UserActivity.this, HomeActivity.class);
                startActivity(intent);
                // finishAffinity closes this activity and those below it in the task, so
                // HomeActivity becomes the only screen.
                finishAffinity();
            }
        });

        imageLoadedListener = new ImageManager.OnImageLoadedListener() {
            @Override
            public void onImageLoaded(Uri uri, Drawable drawable, boolean b) {

                // Glide rounds all corners of the loaded profile drawable (radius 128, margin 20)
                // before setting it on profileImage.
                com.bumptech.glide.Glide.with(getApplicationContext()).load(drawable).
                        apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(
                                new jp.wasabeef.glide.transformations.RoundedCornersTransformation(128, 20, jp.wasabeef.glide.transformations.RoundedCornersTransformation.CornerType.ALL)))
                        .into(profileImage);
            }
        };

        showPlayerInfo();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_bar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                launchingActivity = true;
                // Up simply finishes this screen; the item still goes on to super.
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {

        super.onResume();

        if (awaitingSignIn) {
            // No Google account after returning from settings means the user signed out there, so
            // the fragment is signed out and the screen closes.
            if (GoogleSignIn.getLastSignedInAccount(this) == null) {
                signInFragment.signOut();
                finish();
            } else {
                awaitingSignIn = false;
            }
        } else {
            awaitingSignIn = false;
        }
    }

    public void showPlayerInfo() {
        if (signInFragment.player != null) {
            ImageManager imageManager = ImageManager.create(this);
            // ic_person is the placeholder while the hi-res image loads, and the listener replaces
            // it once loaded.
            imageManager.loadImage(imageLoadedListener, signInFragment.player.getHiResImageUri(), R.drawable.ic_person);
        } else {
            profileImage.setImageResource(R.drawable.ic_person);
        }

        Player player = signInFragment.player;
        String playerName = "";
        // Default text used when no player is known.
        String nameText = getString(R.string.gradeLabel0);

        if (player != null) {
            playerName = player.getDisplayName();
            nameText = getString(R.string.gradeLabel1, playerName);
        } else {
            playerName = "";
        }

        String gradeText = getString(R.string.gradeLabel2, currentGrade.grade);
        String gradeLabelText = (nameText + gradeText);

        SpannableString spanString = new SpannableString(gradeLabelText);

        StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);

        // The name is styled by position: the first playerName.length() characters are made bold
        // and white. With no player the range is empty.
        spanString.setSpan(boldSpan, 0, playerName.length(), 0);
        spanString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, playerName.length(), 0);

        // indexOf finds the first occurrence of the grade text, and from there to the end is
        // enlarged 1.3 times, bold and white.
        spanString.setSpan(new RelativeSizeSpan(1.3f), gradeLabelText.indexOf(gradeText), gradeLabelText.length(), 0);
        spanString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), gradeLabelText.indexOf(gradeText), gradeLabelText.length(), 0);
        spanString.setSpan(new ForegroundColorSpan(Color.WHITE), gradeLabelText.indexOf(gradeText), gradeLabelText.length(), 0);

        gradeLabel.setText(spanString);

        // Button visibility follows the account, while the name and picture follow the player.
        if (signInFragment.account == null) {
            signInButton.setVisibility(View.VISIBLE);
            signInText.setVisibility(View.VISIBLE);
            signedInText.setVisibility(View.INVISIBLE);
        } else {
            signInText.setVisibility(View.INVISIBLE);
            signInButton.setVisibility(View.INVISIBLE);
            signedInText.setVisibility(View.VISIBLE);
        }
    }
}
