package com.velsalix.app.avm.ui.widgets.slidingmenu.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v4.app.Fragment;

import com.velsalix.app.avm.ui.BaseFragment;
import com.velsalix.app.avm.ui.widgets.slidingmenu.BaseSlidingMenuActivity;

/**
 * A basic menu fragment to SlidingMenu bibliotec.
 * 
 */
public abstract class BaseSlidingMenuFragment extends BaseFragment {

	@SuppressWarnings("unused")
    private static final String TAG = BaseSlidingMenuFragment.class.getName();
	
	/**
	 * Keys carry the class name as a prefix so they do not clash with keys that subclasses write
	 * into the same Bundle.
	 */
	private static final String KEY_ADD_TO_BACK_STACK = TAG + ".key_add_to_back_stack";
    private static final String KEY_ENABLE_SUPPORT_SUB_CATEGORIES = TAG
	        + ".key_enable_support_sub_categories";
	
	private boolean isAddToBackStack;
	private boolean isEnableSupportSubCategories;
	
	//Referencia da atividade da classe.
	protected BaseSlidingMenuActivity activity;
	
	@Override
	@CallSuper
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Every subclass calls methods of BaseSlidingMenuActivity through this field, so a wrong
		// host fails here at attach time rather than on the first menu action.
		if(!(activity instanceof BaseSlidingMenuActivity)) {
		    throw new IllegalArgumentException("Activity does not extends BaseSlidingMenuActivity.");
		}
		//Faça o casting para que seja trabalhado apenas com o tipo esperado.
		this.activity = (BaseSlidingMenuActivity)activity;
	}
	
	@Override
	@CallSuper
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// On first creation both flags stay false. Only a restored state brings back values that
		// were set before the fragment was recreated.
		if(savedInstanceState != null) {
		    isAddToBackStack = savedInstanceState.getBoolean(KEY_ADD_TO_BACK_STACK);
		    isEnableSupportSubCategories = savedInstanceState.getBoolean(KEY_ENABLE_SUPPORT_SUB_CATEGORIES);
		}
    }
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    
	    outState.putBoolean(KEY_ADD_TO_BACK_STACK, isAddToBackStack);
	    outState.putBoolean(KEY_ENABLE_SUPPORT_SUB_CATEGORIES,
	            isEnableSupportSubCategories);
	}
	
	/**
	 * Verifica se o conteúdo será adicionado à pilha de fragmentos quando 
	 * alterado.
	 * @return Verdadeiro caso o fragmento atual seja adicionado à pilha de 
	 * fragmentos.
	 */
	public boolean isAddToBackStack() {
	    return isAddToBackStack;
	}
	
	/**
	 * Define se o conteúdo será adicionado à pilha de fragmentos quando for
	 * alterado.
	 * @param addToBackStack Se verdadeiro adiciona o fragmento atual à pilha de
	 * fragmentos.
	 */
	protected void setAddToBackStack(boolean addToBackStack) {
	    this.isAddToBackStack = addToBackStack;
	}
	
	/**
	 * Verifica se é possível suportar sub-categorias das abas no
	 * SlidingMenu.<br/>
	 * Caso verdadeiro será suportado a alteração nas sub-categorias do
	 * conteúdo sem a necessidade de ocultar o menu deslizante.<br/>
	 * Por padrão este recurso está desativado.
	 * @return Verdadeiro caso as sub-categorias sejam suportadas.
	 */
	public boolean isEnableSupportSubCategories() {
	    return isEnableSupportSubCategories;
	}
	
	/**
	 * Permite definir se é suportado as sub-categorias das abas no
	 * SlidingMenu.<br/>
	 * Caso verdadeiro será suportado a alteração nas sub-categorias do
	 * conteúdo sem a necessidade de ocultar o menu deslizante.<br/>
	 * Por padrão este recurso está desativado.
	 * @param enableSupportSubCategories Se verdadeiro a alteração nas
	 * sub-categorias será suportado.
	 */
	public void setEnableSupportSubCategories(boolean enableSupportSubCategories) {
	    this.isEnableSupportSubCategories = enableSupportSubCategories;
	}
	
	@Override
	@CallSuper
	public void onDetach() {
	    // The reference is dropped before super.onDetach(). Subclasses must not use activity after
	    // this point, because it is null.
	    this.activity = null;
	    
	    super.onDetach();
	}
	
	/**
	 * Método invocado quando o botão voltar for pressionado.
	 * Este método deve retornar um valor indicando se foi possível restaurar
	 * a tela anterior.
	 * @return Verdadeiro se foi possível restaurar a tela anterior.
	 */
	public boolean onBackPressed() {
	    // By default nothing is restored, so the back press is reported as not handled.
	    return false;
	}
	
	/**
	 * Método chamado quando ocorre a troca do conteúdo.
	 * @param oldFragment Fragmento anterior.
	 * @param newFragment Novo fragmento ativo.
	 */
	public void onChangeContentFragment(Fragment oldFragment, Fragment newFragment) {
	    
	}
}
