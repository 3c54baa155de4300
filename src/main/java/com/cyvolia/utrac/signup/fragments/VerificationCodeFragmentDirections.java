/*
 * Gives the argument-free navigation action from the verification-code screen to the name screen.
 */
package com.cyvolia.utrac.signup.fragments;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.cyvolia.utrac.R;

public class VerificationCodeFragmentDirections {
  private VerificationCodeFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionVerificationCodeFragmentToNameFragment() {
    return new ActionOnlyNavDirections(R.id.action_verificationCodeFragment_to_nameFragment);
  }
}
