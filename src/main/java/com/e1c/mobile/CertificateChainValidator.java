/*
 * Validates X.509 certificate chains against trust anchors gathered from the system default trust
 * manager and from a named key store, indexed by subject name. verifyChain reorders the chain so
 * each issuer follows its subject and cuts the chain at the first certificate matching a known
 * anchor. It picks a validation date when system CA trust is off, then runs PKIX path validation.
 * It returns 0 when the chain is valid or empty, and 1 when the path cannot be built or the issuer
 * walk reaches a self-issued anchor with the system chain check off. It returns 2 when no anchor
 * is found or validation fails, and 3 when validation with revocation fails. A second constructor
 * uses the class to inflate menu title and icon views for an App activity.
 */
package com.e1c.mobile;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

public final class CertificateChainValidator
{
	/**
	 * Each subject name maps to every anchor with that subject, since several CA certificates can
	 * share one name.
	 */
	public HashMap<X500Principal, List<TrustAnchor>> anchors;
	public CertificateFactory certificate_factory;
	public CertPathValidator validator;

	public CertificateChainValidator(String store_alias)
	{
		anchors = new HashMap <X500Principal, List<TrustAnchor>>();
		try
		{
			certificate_factory = CertificateFactory.getInstance("X509");
			validator = CertPathValidator.getInstance("PKIX");
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		catch (CertificateException e)
		{
			e.printStackTrace();
		}
		// get "default" ca
		try
		{
			final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform CA list, and only the first trust
			// manager is read.
			tmf.init((KeyStore) null); // Init with system CA list
			final X509TrustManager defaultTrust = (X509TrustManager) tmf.getTrustManagers()[0];
			final Certificate[] systemCACerts = defaultTrust.getAcceptedIssuers();
			for (Certificate cert : systemCACerts)
			{
				addAnchor(anchors, new TrustAnchor((X509Certificate)cert, null));
			}
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		catch (KeyStoreException e)
		{
			e.printStackTrace();
		}
		// get custom ca
		final java.security.KeyStore custom_store = CryptoStore.getKeyStore(store_alias);
		// Certificates under every alias of the named store become anchors too. A
		// KeyStoreException ends that scan silently.
		try
		{
			final Enumeration<String> aliases = custom_store.aliases();
			while (aliases.hasMoreElements())
			{
				X509Certificate cert = (X509Certificate) custom_store.getCertificate(aliases.nextElement());
				if (cert != null)
				{
					addAnchor(anchors, new TrustAnchor(cert, null));
				}
			}
		}
		catch (KeyStoreException e)
		{
		}
	}

	public static void addAnchor(final HashMap<X500Principal, List<TrustAnchor>> trusted_certs, TrustAnchor anchor)
	{
		X500Principal subject = null;
		final X509Certificate cert = anchor.getTrustedCert();
		// An anchor built from a certificate is keyed by the certificate's subject, and a
		// name-and-key anchor by its CA name.
		if (cert != null)
			subject = cert.getSubjectX500Principal();
		else
			subject = anchor.getCA();
		List<TrustAnchor> previous_anchors = trusted_certs.get(subject);
		if (previous_anchors == null)
		{
			previous_anchors = new ArrayList<TrustAnchor>(1);
			trusted_certs.put(subject, previous_anchors);
		}
		previous_anchors.add(anchor);
	}

	public static TrustAnchor findAnchor(HashMap<X500Principal, List<TrustAnchor>> trusted_certs, X509Certificate target)
	{
		// Returns the first anchor under the target's issuer name whose public key verifies the
		// target's signature. Anchors that fail verification are skipped, and null means none
		// matched.
		final X500Principal principal = target.getIssuerX500Principal();
		List<TrustAnchor> certs = trusted_certs.get(principal);
		if (certs != null)
		{
			for (TrustAnchor anchor : certs)
			{
				try
				{
					final X509Certificate cert = anchor.getTrustedCert();
					final PublicKey pk = cert != null ? cert.getPublicKey() : anchor.getCAPublicKey();
					target.verify(pk);
					return anchor;
				}
				catch (Exception e)
				{
				}
			}
		}
		return null;
	}

	public int verifyChain(final X509Certificate[] chain, boolean trust_system_ca, boolean do_revocation, boolean check_system_chain)
	{
		HashSet<TrustAnchor> ta = new HashSet<TrustAnchor>();
		X509Certificate[] edited_chain = chain;
		HashMap<X500Principal, List<TrustAnchor>> system_anchors = anchors;
		// Ordering pass: for each position i, the certificate whose subject equals i's issuer is
		// swapped into i + 1. The chain is cloned before the first swap, so the caller's array is
		// not changed. The pass stops at the first certificate with no issuer further on, leaving
		// i there. For example, [leaf, root, intermediate] with the leaf issued by the
		// intermediate becomes [leaf, intermediate, root].
		int i, k;
		// order next certificates
		for (i = 0; i < edited_chain.length; i++)
		{
			boolean next = false;
			for (k = i + 1; k < edited_chain.length; k++)
			{
				if (edited_chain[i].getIssuerDN().equals(edited_chain[k].getSubjectDN()))
				{
					if (k != i + 1)
					{
						if (chain == edited_chain)
							edited_chain = chain.clone();
						final X509Certificate temp = edited_chain[k];
						edited_chain[k] = edited_chain[i + 1];
						edited_chain[i + 1] = temp;
					}
					next = true;
					break;
				}
			}
			if (!next)
				break;
		}
		// search root
		int root_pos;
		// Finds the first ordered certificate whose subject and public key equal a known anchor.
		// root_pos ends at that index, or one past i if none matched.
		for (root_pos = 0; root_pos <= i; root_pos++)
		{
			X509Certificate current = edited_chain[root_pos];
			TrustAnchor root = null;
			List<TrustAnchor> subject_anchors = system_anchors.get(current.getSubjectX500Principal());
			if (subject_anchors != null)
			{
				final PublicKey public_key = current.getPublicKey();
				for (TrustAnchor anchor: subject_anchors)
				{
					try
					{
						final X509Certificate cert = anchor.getTrustedCert();
						final PublicKey anchor_key = cert != null ? cert.getPublicKey() : anchor.getCAPublicKey();
						if (anchor_key.equals(public_key))
						{
							root = anchor;
							break;
						}
					}
					catch (Exception e)
					{
					}
				}
			}
			if (root != null)
			{
				ta.add(root);
				break;
			}
		}
		int last_cert_pos = root_pos;
		// Keeps only the certificates before the anchor match, so a match at index 2 keeps indexes
		// 0 and 1.
		if (last_cert_pos != edited_chain.length)
			edited_chain = Arrays.copyOf(edited_chain, last_cert_pos);
	
		// Without a direct match, the anchors are searched for an issuer whose key verifies the
		// last kept certificate.
		if (ta.isEmpty())
		{
			// cannot find trusted anchor
			TrustAnchor anchor = findAnchor(system_anchors, edited_chain[last_cert_pos - 1]);
			if (anchor != null)
			{
				ta.add(anchor);
			}
		}
	
		ArrayList<X509Certificate> dates = new ArrayList<X509Certificate>(Arrays.asList(edited_chain));
	
		for (TrustAnchor anchor : ta)
			dates.add(anchor.getTrustedCert());
	
		// Each certificate pushes time just past its start date, then pulls it just below its end
		// date if it was passed. Validity ranges 100–900 and then 300–500 give 101 and then 301.
		// When system CA trust is on, no date is set and validation uses the current time.
		long time = 0; // timestamp of as late as possible start date of the certificates
		if (!trust_system_ca)
		{
			for (X509Certificate cert: dates)
			{
				final Date not_before = cert.getNotBefore();
				final Date not_after = cert.getNotAfter();
				if (not_before.getTime() > time)
					time = not_before.getTime() + 1;
				if (not_after.getTime() < time)
					time = not_after.getTime() - 1;
			}
		}
		// Follow trusted issuers from the last certificate; reaching a self-issued anchor
		// means the chain ends in a trusted CA
		X509Certificate current = dates.get(dates.size()-1); // start from last certificate in chain
		// Each anchor found for current is appended to dates and followed in turn. The walk ends
		// quietly when no anchor matches.
		while (true)
		{
			TrustAnchor anchor = findAnchor(system_anchors, current);
			if (anchor != null)
			{
				final X509Certificate cert = anchor.getTrustedCert();
				if (cert != current)
				{
					dates.add(cert);
					current = cert;
				}
				else
				{
					if (!check_system_chain)
					{
						return 1;
					}
					break;
				}
			}
			else
				break;
		}
		final List<Certificate> certs = Arrays.asList((Certificate[])edited_chain);
		CertPath cp;
		try
		{
			cp = certificate_factory.generateCertPath(certs);
		}
		catch (CertificateException e)
		{
			return 1;
		}
		// An empty trimmed chain means the first certificate itself is a trusted anchor, which
		// counts as valid.
		if (edited_chain.length == 0)
		{
			return 0;
		}
		if (ta.isEmpty())
		{
			return 2;
		}
		try
		{
			// Validates only against the anchors found above, using the computed date when system
			// CA trust is off and revocation checking as requested.
			final PKIXParameters params = new PKIXParameters(ta);
			if (!trust_system_ca)
			{
				params.setDate(new Date(time));
			}
			params.setRevocationEnabled(do_revocation);
			validator.validate(cp, params);
		}
		catch (Exception e)
		{
			if (!do_revocation)
				return 2;
			else
				return 3;
		}
		return 0;
	}
	/**
	 * The view that shows the icon.
	 */
	public View _icon_view;

	/**
	 * The view that shows the title.
	 */
	public TextView _title_view;
	/**
	 * Reuses the given view, or otherwise inflates a new wrap-content icon layout. The icon and
	 * minimum width are set only for a non-null item.
	 */
	public View createIconView(final MenuItem item, int iconWidth, final View view) 
	{
		View iconView = view;
		if (iconView == null) 
		{
			final LayoutInflater inflator = LayoutInflater.from((App)owner);
			iconView = inflator.inflate(2131558688, null);
			// Set up layout parameter for the action item view
			final AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
			iconView.setLayoutParams(params);
		}
		if (item != null) 
		{
			final ImageView imageView = (ImageView) iconView
					.findViewById(R.id.title_action_icon);
			imageView.setImageDrawable(item.getIcon());
			iconView.setMinimumWidth(iconWidth);
		}
		return iconView;
	}

	/**
	 * Same pattern for titles: a match-parent-wide text view is inflated when none is given, and
	 * the text, content description and minimum width come from a non-null item.
	 */
	public TextView createTitleView(final MenuItem item, int itemWidth, final View view) 
	{
		TextView titleView = (TextView) view;
		if (titleView == null) 
		{
			final LayoutInflater inflator = LayoutInflater.from((App)owner);
			titleView = (TextView) inflator.inflate(2131558689, null);
			final AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			titleView.setLayoutParams(params);
		}
		if (item != null) 
		{
			titleView.setText(item.getTitle());
			titleView.setContentDescription(item.getTitle());
			titleView.setMinimumWidth(itemWidth);
		}
		return titleView;
	}
	
	public Object owner;
	public CertificateChainValidator(App activity)
	{
		owner = activity;
		// owner is assigned first because both create methods inflate through it. With this
		// constructor the anchors, factory and validator stay null.
		_title_view = createTitleView(null, 0, null);
		_icon_view = createIconView(null, 0, null);
	}

}
