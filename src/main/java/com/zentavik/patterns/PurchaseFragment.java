/*
 * Fragment that runs in-app billing through the Checkout library for a host screen picked by the
 * "type" argument: COINS for ShopActivity, NO_ADS for BuyNoAdsActivity and PACK for
 * BuyPackActivity. onAttach builds the UiCheckout, and onCreate then uses it: it builds the SKU
 * list, starts checkout and loads the inventory. InventoryListener fills the host's price labels,
 * consumes coin purchases still owned and restores owned no-ads or pack purchases. purchaseSku
 * opens the buy flow, PurchaseListener grants the result on the host, and ConsumeListener clears
 * the cached coin purchases.
 */
package com.zentavik.patterns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zentavik.db.DaoPackInfo;
import com.zentavik.db.DaoUser;
import com.zentavik.db.PackInfo;
import com.zentavik.db.PackStatut;
import com.zentavik.db.User;

import java.util.ArrayList;
import java.util.List;

import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.EmptyRequestListener;
import org.solovyev.android.checkout.IntentStarter;
import org.solovyev.android.checkout.Sku;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.UiCheckout;

public class PurchaseFragment extends Fragment {

	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_PACK = "packCode";
	/**
	 * Built in onCreate from type and sent with each inventory request.
	 */
	List<String> skus;
	public String type;
	public String packCode;
	public DaoUser userDao;
	public DaoPackInfo packInfoDao;
	public PurchaseListener purchaseCallback;
	private InventoryListener inventoryCallback;
	private UiCheckout checkout;
    /**
     * The "inapp" product from the latest inventory load, null until onLoaded first runs.
     */
    private Inventory.Product inventory;
	/**
	 * A purchase already owned for the SKU being bought; purchaseSku starts a flow only while this
	 * is null, and PurchaseListener.onSuccess resets it.
	 */
	private Purchase pendingPurchase;

	/**
	 * Coin purchases found in PURCHASED state by the inventory load, held until consumed;
	 * ConsumeListener sets all three back to null.
	 */
	private Purchase star1Purchase;
	private Purchase star2Purchase;
	private Purchase star3Purchase;
	/**
	 * Filled by the inventory load only outside debug mode.
	 */
	private Purchase noAds1Purchase;
	private Purchase noAds2Purchase;
	private Purchase noAds3Purchase;
	private Purchase noAds4Purchase;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result to Checkout so it can finish a purchase flow launched through
		// FragmentIntentSender.
		checkout.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The context must be an Activity whose application CheckoutApplication.from can resolve
		// to the shared Billing.
		final Activity activity = (Activity) context;
        final org.solovyev.android.checkout.Billing billing = CheckoutApplication.from(activity).getCheckout();
        // FragmentIntentSender starts the billing UI from this fragment, so its result comes back
        // to onActivityResult above.
        checkout = Checkout.forUi(new FragmentIntentSender(this), this, billing);
	}

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		// With no arguments, type stays null and the switch below throws NullPointerException, so
		// the fragment needs a type, as newInstance gives it.
		loadArguments(getArguments());

        this.skus = new ArrayList<>();

		// For example, "NO_ADS" gives four SKUs and "PACK" gives only packCode; any other type
		// leaves the list empty.
		switch (type) {
			case "COINS":  skus.add("star1");
				skus.add("star2");
				skus.add("star3");
                break;
			case "NO_ADS":
                skus.add("no_ads");
                skus.add("no_ads2");
                skus.add("no_ads3");
                skus.add("no_ads4");
				break;
			case "PACK":  skus.add(packCode);
				break;
		}

		// The test SKU is handled in purchaseSku's coin branch.
		if (MainActivity.debugMode) {
            skus.add("android.test.purchased");
        }

		userDao = CheckoutApplication.from(getActivity()).userDao;
		packInfoDao = CheckoutApplication.from(getActivity()).packInfoDao;
		// Checkout is started before the inventory is made and loaded, and inventoryCallback is
		// assigned before loadInventory so a real callback is passed.
		checkout.start();
        checkout.makeInventory();

        this.inventoryCallback = new InventoryListener();
		this.purchaseCallback = new PurchaseListener();
		loadInventory();
	}

	@Override
	public void onDestroy() {
        // Stops the billing connection before the fragment goes away.
        checkout.stop();
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * packCode is read only for the PACK type and may be null otherwise.
	 */
	public static PurchaseFragment newInstance(String type, String packCode) {
		Bundle arguments = new Bundle();
		arguments.putString(EXTRA_TYPE, type);
		arguments.putString(EXTRA_PACK, packCode);
		PurchaseFragment purchaseFragment = new PurchaseFragment();
		purchaseFragment.setArguments(arguments);
		return purchaseFragment;
	}

	private void loadArguments(Bundle savedState) {
		if (savedState != null) {
			this.type = savedState.getString(EXTRA_TYPE);
			this.packCode = savedState.getString(EXTRA_PACK);
		}
	}

	public void loadInventory() {
        // Asks for every purchase plus the "inapp" details of the SKUs in skus; the answer arrives
        // in InventoryListener.onLoaded.
        Inventory.Request ir = Inventory.Request.create();
        ir.loadAllPurchases();
        ir.loadSkus("inapp", skus);
        checkout.loadInventory(ir, this.inventoryCallback);
	}

	/**
	 * Consumption runs once billing is ready; on success ConsumeListener clears all three coin
	 * caches, not just the one consumed.
	 */
	public void consumePurchase(final Purchase consumePurchase) {
        this.checkout.whenReady(new Checkout.EmptyListener() {
            @Override
            public void onReady(org.solovyev.android.checkout.BillingRequests requests) {
                requests.consume(consumePurchase.token, new ConsumeListener());
            }
        });
	}

	public void purchaseSku(String sku) {

		// An owned purchase held in a cache field blocks a new flow: if star2Purchase is non-null,
		// buying "star2" sets pendingPurchase to it and starts nothing. SKUs without a cache field
		// keep whatever value pendingPurchase already has, and a SKU not listed here does nothing.
		switch (sku) {
			case "star1":
			case "star2":
			case "star3":
			case "android.test.purchased":
				if ("star1".equals(sku)) {
                    pendingPurchase = star1Purchase;
                }
                if ("star2".equals(sku)){
                    pendingPurchase = star2Purchase;
                }
                if ("star3".equals(sku)){
                    pendingPurchase = star3Purchase;
                }

                if ( pendingPurchase == null ) {
					try {
                        // An IllegalArgumentException from starting the flow is reported to
                        // Crashlytics and the tap is dropped.
                        checkout.startPurchaseFlow("inapp", sku, null, this.purchaseCallback);
                    } catch (IllegalArgumentException exception) {
                        FirebaseCrashlytics.getInstance().recordException(exception);
                    }
                }
			    break;
			case "no_ads":
			case "no_ads2":
			case "no_ads3":
			case "no_ads4":
			case "g_essential2":
			case "g_link1":
			case "g_megalink1":
			case "g_megalink2":
			case "r_karma2":
			case "r_evolution1":
			case "r_evolution2":
			case "r_niagara1":
			case "r_niagara2":
					if ("no_ads".equals(sku)) {
                        pendingPurchase = noAds1Purchase;
                    }
                    if ("no_ads2".equals(sku)) {
                        pendingPurchase = noAds2Purchase;
                    }
                    if ("no_ads3".equals(sku)) {
                        pendingPurchase = noAds3Purchase;
                    }
                    if ("no_ads4".equals(sku)) {
                        pendingPurchase = noAds4Purchase;
                    }
					if ( pendingPurchase == null ) {
					    try {
                            checkout.startPurchaseFlow("inapp", sku, null, this.purchaseCallback);
                        } catch (IllegalArgumentException exception) {
                            FirebaseCrashlytics.getInstance().recordException(exception);
						}
					}
			    break;
		}
	}

	private class InventoryListener implements Inventory.Callback {
		@Override
		public void onLoaded(Inventory.Products result) {
			PurchaseFragment.this.inventory = result.get("inapp");
			// Without billing support only a toast is shown, and no price or purchase is read.
			if (!inventory.supported) {
				Toast.makeText(PurchaseFragment.this.getActivity().getApplicationContext(), R.string.billing_not_supported, Toast.LENGTH_LONG).show();
				return;
			}

			FragmentActivity activity = PurchaseFragment.this.getActivity();
            Sku detail1;
            Sku detail2;
            Sku detail3;
            Sku detail4;

			// The host activity must match the type, since each branch casts it to that type's
			// activity class.
			switch (PurchaseFragment.this.type) {

				case "COINS":
                    // In debug mode the test purchase takes the star1 slot.
                    if (MainActivity.debugMode) {
                        PurchaseFragment.this.star1Purchase = PurchaseFragment.this.inventory.getPurchaseInState("android.test.purchased", Purchase.State.PURCHASED);
                    } else {
                        PurchaseFragment.this.star1Purchase = PurchaseFragment.this.inventory.getPurchaseInState("star1", Purchase.State.PURCHASED);
                    }
                    PurchaseFragment.this.star2Purchase = PurchaseFragment.this.inventory.getPurchaseInState("star2", Purchase.State.PURCHASED);
                    PurchaseFragment.this.star3Purchase = PurchaseFragment.this.inventory.getPurchaseInState("star3", Purchase.State.PURCHASED);

                    // Each owned coin purchase is consumed here without granting coins, so it can
                    // be bought again.
                    if (PurchaseFragment.this.star1Purchase != null) {
                        consumePurchase(PurchaseFragment.this.star1Purchase);
                    }
                    if (PurchaseFragment.this.star2Purchase != null) {
                        consumePurchase(PurchaseFragment.this.star2Purchase);
                    }
                    if (PurchaseFragment.this.star3Purchase != null) {
                        consumePurchase(PurchaseFragment.this.star3Purchase);
                    }

					ShopActivity shopActivity = (ShopActivity) activity;

					// Each label that exists gets the store's price, or the not-available text
					// when the SKU is missing; a null label is skipped.
					detail1 = inventory.getSku("star1");
					if (shopActivity.coins1Price != null) {
						if (detail1 != null) {
							shopActivity.coins1Price.setText(detail1.price);
						} else {
							shopActivity.coins1Price.setText(getString(R.string.coins_not_available));
						}
					}
					detail2 = inventory.getSku("star2");
					if (shopActivity.coins2Price != null) {
						if (detail2 != null) {
							shopActivity.coins2Price.setText(detail2.price);
						} else {
							shopActivity.coins2Price.setText(getString(R.string.coins_not_available));
						}
					}
					detail3 = inventory.getSku("star3");
					if (shopActivity.coins3Price != null) {
						if (detail3 != null) {
							shopActivity.coins3Price.setText(detail3.price);
						} else {
							shopActivity.coins3Price.setText(getString(R.string.coins_not_available));
						}
					}

					break;

                case "NO_ADS":
					BuyNoAdsActivity noAdsActivity = (BuyNoAdsActivity) activity;
					detail1 = inventory.getSku("no_ads");
					if (noAdsActivity.coffee1Price != null) {
						if (detail1 != null) {
                            noAdsActivity.coffee1Price.setText(detail1.price);
                        } else {
                            noAdsActivity.coffee1Price.setText(getString(R.string.coins_not_available));
                        }
					}
                    detail2 = inventory.getSku("no_ads2");
					if (noAdsActivity.coffee2Price != null) {
						if (detail2 != null) {
                            noAdsActivity.coffee2Price.setText(detail2.price);
                        } else {
                            noAdsActivity.coffee2Price.setText(getString(R.string.coins_not_available));
                        }
					}
                    detail3 = inventory.getSku("no_ads3");
					if (noAdsActivity.coffee3Price != null) {
						if (detail3 != null) {
                            noAdsActivity.coffee3Price.setText(detail3.price);
                        } else {
                            noAdsActivity.coffee3Price.setText(getString(R.string.coins_not_available));
                        }
					}
                    detail4 = inventory.getSku("no_ads4");
					if (noAdsActivity.coffee4Price != null) {
						if (detail4 != null) {
                            noAdsActivity.coffee4Price.setText(detail4.price);
                        } else {
                            noAdsActivity.coffee4Price.setText(getString(R.string.coins_not_available));
                        }
					}

					User user = userDao.getUser();
                    // In debug mode only the test purchase is stored, in pendingPurchase, and the
                    // no-ads caches keep their old values.
                    if (MainActivity.debugMode) {
                        PurchaseFragment.this.pendingPurchase = PurchaseFragment.this.inventory.getPurchaseInState("android.test.purchased", Purchase.State.PURCHASED);
                    } else {
                        PurchaseFragment.this.noAds1Purchase = PurchaseFragment.this.inventory.getPurchaseInState("no_ads", Purchase.State.PURCHASED);
                        PurchaseFragment.this.noAds2Purchase = PurchaseFragment.this.inventory.getPurchaseInState("no_ads2", Purchase.State.PURCHASED);
                        PurchaseFragment.this.noAds3Purchase = PurchaseFragment.this.inventory.getPurchaseInState("no_ads3", Purchase.State.PURCHASED);
                        PurchaseFragment.this.noAds4Purchase = PurchaseFragment.this.inventory.getPurchaseInState("no_ads4", Purchase.State.PURCHASED);
                    }

                    // Owning any of the four no-ads SKUs while the user is not pro restores the
                    // purchase on the host with purchaseNoAds(false).
                    if (PurchaseFragment.this.inventory.isPurchased("no_ads") || PurchaseFragment.this.inventory.isPurchased("no_ads2") ||
                            PurchaseFragment.this.inventory.isPurchased("no_ads3") || PurchaseFragment.this.inventory.isPurchased("no_ads4")) {
                        if (!user.getPro_version()) {
                            noAdsActivity.purchaseNoAds(false);
                        }
					}

					break;

                case "PACK":
					BuyPackActivity buyPackActivity = (BuyPackActivity) activity;
					// getPackInfo must return a row for packCode whenever the pack is owned, since
					// its status is read below.
					PackInfo packActual = packInfoDao.getPackInfo(packCode);
                    // A non-null value here makes purchaseSku skip the flow for this pack.
                    PurchaseFragment.this.pendingPurchase = PurchaseFragment.this.inventory.getPurchaseInState(packCode, Purchase.State.PURCHASED);
                    if (PurchaseFragment.this.inventory.isPurchased(packCode)) {
                        if (packActual.getStatut() == PackStatut.ACHAT.getValue()) {
                            //No need to validate the buy, it is already payed
                        } else {
							// An owned pack whose stored status is not ACHAT is marked ACHAT
							// through the host.
							buyPackActivity.purchasePack(packCode, PackStatut.ACHAT.getValue());
						}
					}
					break;
			}
		}
	}

	private class PurchaseListener extends EmptyRequestListener<Purchase> {
		@Override
		public void onError(int response, Exception ex) {
			super.onError(response, ex);
		}

		@Override
		public void onSuccess(Purchase purchase) {
			// Cleared so a later purchaseSku call can start a new flow.
			PurchaseFragment.this.pendingPurchase = null;
			FragmentActivity activity = PurchaseFragment.this.getActivity();

			switch (PurchaseFragment.this.type) {
				case "COINS":
                    ShopActivity shopActivity = (ShopActivity) activity;
					// star1, star2 and star3 map to type_coins1, type_coins2 and type_coins3; the
					// test SKU also grants type_coins1.
					if (purchase.sku.equals("star1")){
                        shopActivity.grantCoins("type_coins1");
                    } else if (purchase.sku.equals("star2")) {
                        shopActivity.grantCoins("type_coins2");
                    } else if (purchase.sku.equals("star3")) {
                        shopActivity.grantCoins("type_coins3");
                    }
                    if (purchase.sku.equals("android.test.purchased")){
                        shopActivity.grantCoins("type_coins1");
                    }
					// The purchase is consumed so it can be bought again, and the inventory reload
					// refreshes the caches and prices.
					consumePurchase(purchase);
					loadInventory();
					break;

                case "NO_ADS":
                    ((BuyNoAdsActivity) activity).purchaseNoAds(true);
					break;

                case "PACK":
                    ((BuyPackActivity) activity).purchasePack(purchase.sku, PackStatut.ACHAT.getValue());
					break;
			}
		}
	}

	private class ConsumeListener extends EmptyRequestListener<Object> {
		@Override
		public void onError(int response, Exception e) {
			super.onError(response, e);
		}

		@Override
		public void onSuccess(Object data) {
            // Clears all three after any successful consume.
            PurchaseFragment.this.star1Purchase = null;
			PurchaseFragment.this.star2Purchase = null;
			PurchaseFragment.this.star3Purchase = null;
		}
	}

	private static class FragmentIntentSender implements IntentStarter {

		private final Fragment fragment;

		public FragmentIntentSender(Fragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void startForResult(IntentSender intentSender, int requestCode, Intent fillInIntent) throws IntentSender.SendIntentException {
			// Passes no extra flags or options, so the result is delivered to the fragment's
			// onActivityResult.
			fragment.startIntentSenderForResult(intentSender, requestCode, fillInIntent, 0, 0, 0, null);
		}
	}
}
